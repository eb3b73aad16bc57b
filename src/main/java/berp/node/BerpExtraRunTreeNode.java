/*
 * Shows one externally run system as a tree node and rebuilds its behavior tree from parsed XML.
 * restoreTreeFromParseNode reads every TreeNode element into a table keyed by runtime id, links
 * each node to its parent, sets the root and prepares the tree to run. It then calls
 * createRunFrame, which builds the run frame and canvas. getCTInfo and getBTInfo later push
 * component state text and runtime node lists into that frame, so they need the restore step to
 * have run first.
 */
package berp.node;

import berp.canvas.BerpTreeRunCanvas;
import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;
import berp.data.BerpSystem;
import berp.frame.BerpExtraRunFrame;
import berp.frame.BerpFrame;
import berp.frame.BerpInterFrame;

import bre.BehaviorType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;

import netp.canvas.NetpCanvas;
import netp.xml.ParseNode;

public class BerpExtraRunTreeNode extends BerpDocNode
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until createRunFrame runs at the end of restoreTreeFromParseNode.
	 * openBehaviorTreeFrame and close test for null, while getCanvas, getCTInfo and
	 * parseBTRuntimeInfo need it already set.
	 */
	BerpExtraRunFrame bhvFrame;
	BerpTreeRunCanvas cvs;
	BerpBehaviorTree m_tree;
	boolean bIsSystem;
	String strComName ;
	String strComId;

	public BerpExtraRunTreeNode(Object o)
	{
		super(o);
		initMenu();
		bhvFrame = null;
		bIsSystem = false;
	}

	public void setName(String name)
	{
		strComName = name ;
		// Replaces m_tree with a new tree named after the component, so a tree given earlier
		// through setBehaviorTree is dropped unless setName is called first.
		m_tree = new BerpBehaviorTree(strComName);
	}
	
	public void setId(String id)
	{
		strComId = id;
	}
	
	public String toString()
	{
		// Stays null until setName is called.
		return strComName;
	}
	
	public String getId()
	{
		return strComId;
	}
	
	public void setBehaviorTree(BerpBehaviorTree t)
	{
		m_tree = t;
	}

	public boolean isLeaf()
	{
		return false;
	}

	public int getNodeImage()
	{
		return 5;
	}

	public void setIsSystem()
	{
		bIsSystem = true;
		// Each call adds one more Close item to the menu.
		JMenuItem mnClose = new JMenuItem("Close");
		mn.add(mnClose);
		mnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
	}

	protected void initMenu()
	{
		super.initMenu();
		JMenuItem mnOpenFrame = new JMenuItem("Show Runtime Behavior Tree");
		mn.add(mnOpenFrame);
		mnOpenFrame.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openBehaviorTreeFrame();
			}
		});
	}

	public void openBehaviorTreeFrame()
	{
		// Before restoreTreeFromParseNode has built the frame, the Show menu item and a double
		// click do nothing.
		if(bhvFrame != null)
		{
			bhvFrame.setVisible(true);
		}
	}

 	public void close() //remove all nodes
	{
		// Always takes child 0, so the loop ends only if each child's close detaches that child
		// from this node. Children are cast to BerpRunTreeNode.
		while (getChildCount() > 0)
		{
			BerpRunTreeNode cnd = (BerpRunTreeNode) getChildAt(0);
			cnd.close();
		}
		if (bhvFrame != null) bhvFrame.dispose();
		removeNode();
	}

	public BerpInterFrame getBerpFrame()
	{
		return bhvFrame;
	}

	BerpSystem getBerpSystem()
	{
		return (BerpSystem) getBerpData();
	}

	public NetpCanvas getCanvas()
	{
		return bhvFrame.getCanvas();
	}

	public void doubleClick()
	{
		openBehaviorTreeFrame();
	}

	/**
	 * Matches on the string form of each BehaviorType constant. All four event kinds map to
	 * TP_EVENT. Any unmatched string maps to TP_STATEREALIZATION, as state realisation and empty
	 * nodes do.
	 */
	static int BreBehaviorTypeToBerpBehaviorType(String strBhvType)
	{
		// Unmatched strings keep this default. A null strBhvType throws NullPointerException at
		// the first equals call. For example, a string equal to "" + BehaviorType.GUARD yields
		// TP_GUARD.
		int btp = BerpBehaviorTreeNode.TP_STATEREALIZATION;
		if(strBhvType.equals("" + BehaviorType.STATE_REALISATION))
		{
			btp = BerpBehaviorTreeNode.TP_STATEREALIZATION;
		}
		else if(strBhvType.equals("" + BehaviorType.SELECTION))
		{
			btp = BerpBehaviorTreeNode.TP_CONDITION;
		}
		else if(strBhvType.equals("" + BehaviorType.GUARD))
		{
			btp = BerpBehaviorTreeNode.TP_GUARD;
		}
		else if(strBhvType.equals("" + BehaviorType.SELECTION))
		{
			btp = BerpBehaviorTreeNode.TP_CONDITION;
		}
		else if(strBhvType.equals("" + BehaviorType.EXTERNAL_INPUT_EVENT))
		{
			btp = BerpBehaviorTreeNode.TP_EVENT;
		}
		else if(strBhvType.equals("" + BehaviorType.INTERNAL_INPUT_EVENT))
		{
			btp = BerpBehaviorTreeNode.TP_EVENT;
		}
		else if(strBhvType.equals("" + BehaviorType.INTERNAL_OUTPUT_EVENT))
		{
			btp = BerpBehaviorTreeNode.TP_EVENT;
		}
		else if(strBhvType.equals("" + BehaviorType.EXTERNAL_OUTPUT_EVENT))
		{
			btp = BerpBehaviorTreeNode.TP_EVENT;
		}
		else if(strBhvType.equals("" + BehaviorType.EMPTY_NODE))
		{
			btp = BerpBehaviorTreeNode.TP_STATEREALIZATION;
		}
		return btp;
	}

	void createRunFrame()
	{
		// The tree's run name is taken from the frame's initial title before the prefix is added.
		// An initial title T gives run name T and frame title "ExternalRun::T". The canvas is
		// bound to the tree and to this node before initTreeNodes runs.
		bhvFrame = new BerpExtraRunFrame(m_tree);
		bhvFrame.setComId(strComId);
		m_tree.setRunName(bhvFrame.getTitle());
		bhvFrame.setTitle("ExternalRun::" + bhvFrame.getTitle());
		BerpFrame.addFrame(bhvFrame);
		cvs = new BerpTreeRunCanvas(bhvFrame);
		cvs.setData(m_tree);
		cvs.setTreeNode(this);
		bhvFrame.setCanvas(cvs);
		cvs.initTreeNodes();
	}

	// 1. read in the nodes information in the pn.
	// 2. convert the pn to behavior tree and relationship.
	public void restoreTreeFromParseNode(ParseNode pn)
	{
		//Step1: reading information.
		Hashtable ht = new Hashtable();
		// Stays null if no TreeNode has the runtime id "0", and that null is then passed to
		// setRootNode.
		BerpBehaviorTreeNode broot = null;
		Vector v = pn.findChild("TreeNode");//Find all nodes under pn.
		int s = v.size();
		for (int i = 0; i < s; i++)
		{
			// Reuses pn for each TreeNode element; v was already taken from the original argument,
			// so the loop still sees every element.
			pn = (ParseNode) v.get(i);
			String strNodeId = pn.getChildValue("NodeRuntimeId");
			String comName = pn.getChildValue("CompName");
			String bhvString = pn.getChildValue("Behavior");
			String strBhvType = pn.getChildValue("BehaviorType");
			int btp = BreBehaviorTypeToBerpBehaviorType(strBhvType);
			boolean isRev;
			// Only the exact value "1" sets the recursive flag; any other string clears it.
			if (pn.getChildValue("IsRevert").equals("1"))
			{
				isRev = true;
			}
			else
			{
				isRev = false;
			}
			BerpBehaviorTreeNode bnd = new BerpBehaviorTreeNode();
			bnd.setNode(comName, bhvString, btp);
			bnd.setRecursive(isRev);
			if (strNodeId.equals("0"))
			{
				broot = bnd;
			}
			bnd.setRunTimeNodeId(strNodeId, false);
			// If two TreeNodes share a runtime id, the later one replaces the earlier in the
			// table, and only the later one gets linked.
			ht.put(strNodeId, bnd);
		}

		// Step2: rebuild the relationship
		//	Enumeration all nodes in the table.
		//	1. find self. (by table
		//	2. build your parent's id
		//	3. find the parent
		//	4. add to parent.
		Enumeration e=ht.elements();
		// Hashtable enumeration order is not document order, so children are attached in the order
		// the table yields them.
		while(e.hasMoreElements())
		{
			BerpBehaviorTreeNode bnd = (BerpBehaviorTreeNode)e.nextElement();
			String strNodeId = bnd.getRunTimeNodeId();
			String parNodeId = BerpBehaviorTreeNode.getParentNodeRuntimeNodeId(strNodeId);
			// An empty parent id marks the root. Every other node's parent id must be a key in the
			// table, because ht.get returns null for a missing key and addChild is called on the
			// result.
			if(parNodeId.equals(""))
			{
				continue;// root
			}
			else
			{
				BerpBehaviorTreeNode parNode = (BerpBehaviorTreeNode)ht.get(parNodeId);
				parNode.addChild(bnd);
				bnd.setParent(parNode);
			}
		}
		//Step3:
		m_tree.setRootNode(broot);
		// The tree is rooted and prepared before createRunFrame builds the frame and canvas from
		// it.
		m_tree.prepareToRun();
		createRunFrame();
	}

	public void getCTInfo(ParseNode ctnd)
	{
		Vector v = ctnd.findChild("Component");
		int s = v.size();
		// For a component named Door in state Open with an attribute tag lock of value 1, the text
		// is "System Info\n\n   Door:Open\n      lock:1\n".
		StringBuffer ctInfo = new StringBuffer("System Info\n\n");
		for(int i=0;i<s;i++)
		{
			ParseNode pn = (ParseNode)v.get(i);
			ctInfo.append("   " + pn.getChildValue("Name") + ":" + pn.getChildValue("State") + "\n");
			Vector av = pn.findChild("Attribute");
			int sc = av.size();
			for(int j=0;j<sc;j++)
			{
				ParseNode pan = (ParseNode)av.get(j);
				ctInfo.append("      " + pan.getTag() + ":" + pan.getValue() + "\n");
			}
		}
		// Needs bhvFrame, which is built by restoreTreeFromParseNode.
		bhvFrame.setStatusInfo(ctInfo.toString());
	}

	public void parseBTRuntimeInfo(ParseNode btnd,String strType, String strPar)
	{
		Vector v = new Vector();
		// The section tag strType must be present, since the result is used without a null check.
		ParseNode pn = btnd.findFirstChild(strType);
		Vector vnd = pn.findChild(strPar);
		int s = vnd.size();
		// An empty list is passed on too, so the frame clears the event buttons it shows.
		for(int i=0;i<s;i++)
		{
			ParseNode cpn = (ParseNode)vnd.get(i);
			// Values are collected in document order.
			v.add(cpn.getValue());
		}
		bhvFrame.setRuntimeInfo(strType,v);
	}

	public void getBTInfo(ParseNode btnd)
	{
		// Each category goes to the frame separately under its tag name. WaitEvents holds "Event"
		// children and the other five hold "node" children.
		parseBTRuntimeInfo(btnd,"WaitEvents","Event");
		parseBTRuntimeInfo(btnd,"NewNodes","node");
		parseBTRuntimeInfo(btnd,"BlockedNodes","node");
		parseBTRuntimeInfo(btnd,"ReadyNodes","node");
		parseBTRuntimeInfo(btnd,"RunningNodes","node");
		parseBTRuntimeInfo(btnd,"ExitNodes","node");
	}
}
