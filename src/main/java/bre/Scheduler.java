package bre;

import java.util.ArrayList;

import netp.xml.BuildNode;

/**
 *
 * The scheduler pops BT nodes onto and from the various lists.
 *
 */
public class Scheduler
{
	/**
	 * exitList holds only the nodes finished or discarded during the current cycle, since cycle()
	 * clears it first.
	 */
	private ArrayList<BTNode> newList;
	private ArrayList<BTNode> readyList;
	private ArrayList<BTNode> blockedList;
	private ArrayList<BTNode> exitList;

	private BTNode runningNode;

	private ExpressionParser parser;
	private CompositionTree ct;

	/**
	 * add*Message writes only to the buffers below, while blocked() reads only these two lists.
	 */
	private ArrayList<Message> internalMessage = new ArrayList<Message>();
	private ArrayList<Message> externalMessage = new ArrayList<Message>();

	private ArrayList<Message> internalMessageBuffer = new ArrayList<Message>();
	private ArrayList<Message> externalMessageBuffer = new ArrayList<Message>();

	public Scheduler(BTNode root, CompositionTree ct)
	{
		newList = new ArrayList<BTNode>();
		readyList = new ArrayList<BTNode>();
		blockedList = new ArrayList<BTNode>();
		exitList = new ArrayList<BTNode>();

		// The root starts as the running node, so the first cycle parses it without passing
		// through the lists.
		runningNode = root;

		parser = new ExpressionParser(this, ct);
		this.ct = ct;
	}

	/**
	 *
	 * The scheduler cycle. Unless a blocked node was released, one step is taken per cycle:
	 * the new nodes are sorted into the blocked and ready lists, or the running node is parsed
	 * and its children instantiated, or a node is popped from the readyList to become the
	 * running node.
	 *
	 */
	public void cycle()
	{

		// Removal is deferred to this buffer because removing from newList while iterating over it
		// throws ConcurrentModificationException.
		ArrayList<BTNode> removeBuffer = new ArrayList<BTNode>();
		exitList.clear(); // clear the exit list on each cycle
		// The messages queued since the last cycle, during it or between the two, are read by this
		// one; those queued from here on wait in the fresh buffers for the next.
		externalMessage = externalMessageBuffer;
		internalMessage = internalMessageBuffer;
		externalMessageBuffer = new ArrayList<Message>();
		internalMessageBuffer = new ArrayList<Message>();
		// blocked() also releases waiting nodes into readyList; when it releases any, this cycle
		// takes no other step.
		if (!blocked())
		{
			if (newList.size() > 0)
			{
				// sort the new nodes into the blocked and ready lists
				for (BTNode node : newList)
				{
					// Nodes whose behavior type fits neither group stay in newList, and while
					// newList is non-empty the running node is not parsed.
					if (node.getBehaviorType() == BehaviorType.INTERNAL_INPUT_EVENT ||
							node.getBehaviorType() == BehaviorType.EXTERNAL_INPUT_EVENT ||
							node.getBehaviorType() == BehaviorType.GUARD || // guards wait in the blocked list
							(node.getBehaviorType() == BehaviorType.SELECTION && node.getBehavior().equals("ELSE")))
					{
						blockedList.add(node);
						removeBuffer.add(node);
					}
					else
						// regardless of performative etc.. we pass Ready nodes to ready list
						if (node.getBehaviorType() == BehaviorType.STATE_REALISATION ||
								node.getBehaviorType() == BehaviorType.SELECTION ||
								node.getBehaviorType() == BehaviorType.EMPTY_NODE ||
								node.getBehaviorType() == BehaviorType.INTERNAL_OUTPUT_EVENT  ||
								node.getBehaviorType() == BehaviorType.EXTERNAL_OUTPUT_EVENT)

						{
							readyList.add(node);
							removeBuffer.add(node);
						}
				}
				// now remove the sorted nodes from the new List
				for (BTNode node : removeBuffer)
				{
					newList.remove(node);
				}
			}
			else
			{
				if (runningNode != null)
				{
					// parse the running node; a result of 1 means its children are to be added
					int addChildren = parser.parse(runningNode);
					if(addChildren == 1)
					{
						// Once a selection is taken, its ELSE siblings are dropped from the
						// blocked list so they can no longer fire.
						if (runningNode.getBehaviorType() == BehaviorType.SELECTION)
						{
							// remove all else
							for (BTEdge edge : runningNode.getParentEdge().getParent().getChildEdges())
							{
								if (edge.getChild().getBehavior().equals("ELSE"))
								{
									blockedList.remove(edge.getChild());
								}
							}
						}

						// Under alternate branching only this child proceeds; its ready and
						// blocked siblings are discarded.
						if(runningNode.getParentEdge().getBranching() == Branching.ALTERNATE)
						{
							removeSiblings(runningNode);
						}

						for (BTEdge edge : runningNode.getChildEdges())
						{
							//	atomic children go straight to the ready (or blocked) list,
							//	the others are passed to newList
							if (edge.getComposition() == Composition.ATOMIC)
							{
								// Atomic addressing, external input event nodes are to be blocked
								if(edge.getChild().getBehaviorType() == BehaviorType.EXTERNAL_INPUT_EVENT)
								{
									blockedList.add(edge.getChild());
								}
								else
									readyList.add(edge.getChild());
							}
							else
							if(edge.getType() == SpecialEdge.BRANCHKILL || edge.getType() == SpecialEdge.REVERSION)
							{
								removeDescendants(edge.getChild());
								if (edge.getType() == SpecialEdge.REVERSION)
								{
									newList.add(edge.getChild());
								}
							}
							else
							{
								newList.add(edge.getChild());
							}
						}

					}
					// add accomplished old runningNode to the exitlist
					exitList.add(runningNode);
					// Clearing the running node lets the next cycle pop from the ready list.
					runningNode = null;
				}
				else
				{
					if (readyList.size() > 0)
					{
						// a new node can be popped and made to be the new running node
						runningNode = readyList.get(0);
						readyList.remove(readyList.get(0));
					}
				}
			}
		}
		externalMessage.clear();
		internalMessage.clear();
	}
	/**
	 * DEBUG FUNCTION
	 */
	public void debugCT()
	{
		System.out.println("DYNAMIC CT (FOR DEBUGGING)\n");
		System.out.println("--------\n");

		for (Component c : ct.getComponents())
		{
			System.out.println("Component "+c.getComponentName()+" "+c.getState()+" \n");
			for (Attribute a : c.getAttributes())
			{
				System.out.println("   "+a.name+" "+a.value);
			}
		}
	}

	public BuildNode getCTBuildnode()
	{
		BuildNode bn = new BuildNode("CT","");
		for (Component c : ct.getComponents())
		{
			BuildNode comnd = new BuildNode("Component",c.getComponentName());
			bn.addChild(comnd);
			BuildNode statenode = new BuildNode("Name",c.getComponentName());

			comnd.addChild(statenode);

			statenode = new BuildNode("State",c.getState());
			comnd.addChild(statenode);

			BuildNode attnode = new BuildNode("Attribute","");
			comnd.addChild(attnode);
			for (Attribute a : c.getAttributes())
			{
				BuildNode att = new BuildNode(a.name,a.value);
				attnode.addChild(att);
			}
		}
		return bn;
	}

	public BuildNode getBTRuntimeBuildnode()
	{
		BuildNode bn = new BuildNode("BT","");

		// Lists the behaviors of blocked external input events, the events the tree is waiting
		// for.
		BuildNode wtevt = new BuildNode("WaitEvents","");
		bn.addChild(wtevt);

		BuildNode ndset = new BuildNode("NewNodes","");
		bn.addChild(ndset);
		for (BTNode node : newList)
		{
			BuildNode nds= new BuildNode("node",node.id);
			ndset.addChild(nds);
		}
		ndset = new BuildNode("BlockedNodes","");
		bn.addChild(ndset);
		for (BTNode node : blockedList)
		{
			BuildNode nds= new BuildNode("node",node.id);
			ndset.addChild(nds);

			if (node.behaviorType == BehaviorType.EXTERNAL_INPUT_EVENT)
			{
				nds=new BuildNode("Event",node.behavior);
				wtevt.addChild(nds);
			}
		}
		ndset = new BuildNode("ReadyNodes","");
		bn.addChild(ndset);
		for (BTNode node : readyList)
		{
			BuildNode nds= new BuildNode("node",node.id);
			ndset.addChild(nds);
		}
		ndset = new BuildNode("RunningNodes","");
		bn.addChild(ndset);

		if (runningNode != null)
		{
			BuildNode nds= new BuildNode("node",runningNode.id);
			ndset.addChild(nds);
		}

		// Exit nodes cover only the last cycle, since cycle() clears exitList first.
		ndset = new BuildNode("ExitNodes","");
		bn.addChild(ndset);
		for (BTNode node : exitList)
		{
			BuildNode nds= new BuildNode("node",node.id);
			ndset.addChild(nds);
		}

		return bn;
	}

	// will print out to stdout the current state of the BT
	public void debug()
	{
		System.out.print("NEW NODES: ");
		for (BTNode node : newList)
		{
			System.out.print(node.toString()+" ");
		}
		System.out.println();
		System.out.print("BLOCKED NODES: ");
		for (BTNode node : blockedList)
		{
			System.out.print(node.toString()+" ");
		}
		System.out.println();
		System.out.print("READY NODES: ");
		for (BTNode node : readyList)
		{
			System.out.print(node.toString()+" ");
		}
		System.out.println();
		System.out.print("RUNNING NODE: ");
		if (runningNode != null)
			System.out.print(runningNode.toString());
		else
			System.out.print("NULL");

		System.out.println();
		System.out.print("EXIT NODES: ");
		for (BTNode node : exitList)
		{
			System.out.print(node.toString()+" ");
		}

		System.out.println();
		System.out.print("MESSAGE: ");
		for (Message msg : internalMessage)
		{
			System.out.print(msg.identifier+" "+msg.expression+" ");
		}
		System.out.println();
		System.out.print("EXTERNAL MESSAGE: ");
		for (Message msg : externalMessage)
		{
			System.out.print(msg.identifier+" "+msg.expression+" ");
		}
		System.out.println();
	}

	/**
	 * When one child of an alternate node has been set to running.. remove the rest of the children
	 *
	 * @param node Child node which has been set to ready (Running)
	 */
	private void removeSiblings(BTNode node)
	{
		// Siblings are nodes whose parent ID equals the given node's parent ID; the node itself is
		// kept. Removal is deferred to buffers so neither list changes while being iterated.
		ArrayList<BTNode> removeBuffer = new ArrayList<BTNode>();
		ArrayList<BTNode> removeBuffer2 = new ArrayList<BTNode>();

		for (BTNode node2 : readyList)
		{
			if ((node.getParentEdge().getParent().getID().equals(node2.getParentEdge().getParent().getID()))
					&&!(node.getID().equals(node2.getID())))
			{
				removeBuffer.add(node2);
				exitList.add(node2);
			}
		}
		for (BTNode node2 : blockedList)
		{
			if ((node.getParentEdge().getParent().getID().equals(node2.getParentEdge().getParent().getID()))
					&&!(node.getID().equals(node2.getID())))
			{
				removeBuffer2.add(node2);
				exitList.add(node2);
			}
		}

		for (BTNode node2  : removeBuffer)
		{
			readyList.remove(node2);

		}
		for (BTNode node2  : removeBuffer2)
		{
			blockedList.remove(node2);
		}
	}

	/**
	 * Returns true when at least one blocked node was released into readyList during this call,
	 * not when nodes remain blocked. Events, guards and ELSE selections are checked only while
	 * some internal or external message is present.
	 */
	private boolean blocked()
	{
		boolean blocked = false;

		ArrayList<BTNode> removeList = new ArrayList<BTNode>();
		if (blockedList.size() > 0)
		{
			for (BTNode node : blockedList)
			{
				if (internalMessage.size() > 0 || externalMessage.size() > 0)
				{
					int pos = node.getBehavior().indexOf("(");
					String nodeExpression = "";
					String nodeIdentifier = "";

					if (pos >= 0)
					{
						nodeIdentifier = node.getBehavior().substring(0, pos);
						String temp = node.getBehavior().substring(pos);
						// Keeps the text after "(" up to the closing ")", which a ";" may follow,
						// so behavior "m(x);" or "m(x)" gives identifier "m" and expression "x".
						// Nothing after "(" throws StringIndexOutOfBoundsException.
						nodeExpression = Message.argument(temp);
					}

					for (Message msg : internalMessage)
					{
						if (node.getBehavior().equals(msg.identifier) && node.getBehaviorType() == BehaviorType.INTERNAL_INPUT_EVENT)
						{
							readyList.add(node);
							removeList.add(node);
							blocked = true;
							// A node is released once, however many messages name it.
							break;
						} else if (pos >=0) // expression nodes should match
							{
							// A parameterised event matches on identifier alone and binds the
							// message value: node "m(x);" with message "m(5);" becomes "m(x:=5);".
							if ( nodeIdentifier.equals(msg.identifier) && node.getBehaviorType() == BehaviorType.INTERNAL_INPUT_EVENT)
								{
									// We assign behaviour to the expression trees
									node.setBehavior(msg.identifier+"("+nodeExpression+":="+msg.expression+");");
									readyList.add(node);
									removeList.add(node);
									blocked = true;
									break;
								}
							}
					}

					for (Message msg : externalMessage)
					{
						if (node.getBehavior().equals(msg.identifier) && node.getBehaviorType() == BehaviorType.EXTERNAL_INPUT_EVENT)
						{
							readyList.add(node);
							removeList.add(node);
							blocked = true;
							break;
						} else if (pos >=0) // expression nodes should match
						{
							if ( nodeIdentifier.equals(msg.identifier) && node.getBehaviorType() == BehaviorType.EXTERNAL_INPUT_EVENT)
							{
								// We assign behaviour to the expression trees
								node.setBehavior(msg.identifier+"("+nodeExpression+":="+msg.expression+");");
								readyList.add(node);
								removeList.add(node);
								blocked = true;
								break;
							}
						}
					}
					// Now we evaluate guards and ELSE selections
					if (node.getBehaviorType() == BehaviorType.GUARD)
					{
						if (parser.parse(node)==1)
						{
							readyList.add(node);
							removeList.add(node);
							blocked = true;
							// A fired guard ends the scan, so later blocked nodes wait for a later
							// cycle.
							break;
						}
					}
					else
					if (node.getBehaviorType() == BehaviorType.SELECTION && node.getBehavior().equals("ELSE"))
					{
						// Else nodes only get selected if none of the sibling nodes are ready or running
						boolean found = false;
						for (BTEdge edge2 : node.getParentEdge().getParent().getChildEdges())
						{
							if (edge2.getChild() == runningNode)
							{
								found = true; // the running node is a sibling
							}
							for (BTNode node2 : readyList)
							{
								if (node2 == edge2.getChild())
								{
									found = true; // there exists a ready sibling
								}
							}
						}
						if (!found)
						{
							readyList.add(node);
							removeList.add(node);
							blocked = true;
						}
					}

				}
			}

			// Releases are applied after the scan, since removing from blockedList inside its own
			// loop would throw ConcurrentModificationException. A release under alternate
			// branching discards its siblings; one already discarded by an earlier release of
			// this cycle discards none.
			for (BTNode node2 : removeList)
			{
				if(node2.getParentEdge().getBranching() == Branching.ALTERNATE && readyList.contains(node2))
				{
					removeSiblings(node2);
				}

				blockedList.remove(node2);
			}
		}

		return blocked;
	}

	/**
	 * Matches by ID prefix, so the given node itself is removed along with every node whose ID
	 * begins with its ID, from the new, ready and blocked lists.
	 */
	private void removeDescendants(BTNode node)
	{
		ArrayList<BTNode> removeBuffer1 = new ArrayList<BTNode>();
		ArrayList<BTNode> removeBuffer2 = new ArrayList<BTNode>();
		ArrayList<BTNode> removeBuffer3 = new ArrayList<BTNode>();

		for (BTNode node2 : newList)
		{
			if(node2.getID().indexOf(node.getID()) == 0) // if it begins with the parent ID
			{
				removeBuffer1.add(node2);
				exitList.add(node2);
			}
		}
		for (BTNode node2 : readyList)
		{
			if(node2.getID().indexOf(node.getID()) == 0) // if it begins with the parent ID
			{
				removeBuffer2.add(node2);
				exitList.add(node2);
			}
		}
		for (BTNode node2 : blockedList)
		{
			if(node2.getID().indexOf(node.getID()) == 0) // if it begins with the parent ID
			{
				removeBuffer3.add(node2);
				exitList.add(node2);
			}
		}
		for (BTNode node2  : removeBuffer1)
		{
			newList.remove(node2);

		}
		for (BTNode node2  : removeBuffer2)
		{
			readyList.remove(node2);
		}
		for (BTNode node2  : removeBuffer3)
		{
			blockedList.remove(node2);
		}
	}

	/**
	 * Splits "name(expr);" and "name(expr)" forms into identifier and expression with the same rule
	 * as blocked(); text without "(" becomes an identifier with an empty expression. The message
	 * goes to the buffer, not the list blocked() reads.
	 */
	public void addInternalMessage(String message)
	{
		Message msg = new Message();
		int pos = message.indexOf("(");
		if (pos >=0)
		{
			String split0 = message.substring(0,pos);
			String split1 = message.substring(pos);
			msg.identifier = split0;
			msg.expression = Message.argument(split1);
		}
		else
		{
			msg.identifier = message;
			msg.expression = "";
		}
		internalMessageBuffer.add(msg);
	}

	/**
	 * Same parsing as addInternalMessage; only blocked external input events can match the result.
	 */
	public void addExternalMessage(String message)
	{

		Message msg = new Message();
		int pos = message.indexOf("(");
		if (pos >=0)
		{
			String split0 = message.substring(0,pos);
			String split1 = message.substring(pos);
			msg.identifier = split0;
			msg.expression = Message.argument(split1);
		}
		else
		{
			msg.identifier = message;
			msg.expression = "";
		}
		externalMessageBuffer.add(msg);
	}
}
