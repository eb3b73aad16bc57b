/*
 * Canvas base shared by the tree edit and run views. It holds the behavior tree data and its
 * document node, and marks the tree changed whenever an object is added. setParChd joins two
 * methods with a link whose tail plugs into the parent's output and whose head plugs into the
 * child's input.
 */
package berp.canvas;

import berp.canvasobj.BerpLink;
import berp.canvasobj.BerpMethod;
import berp.data.BerpAbsData;
import berp.data.BerpBehaviorTree;
import berp.frame.BerpInterFrame;
import berp.node.BerpDocNode;

import java.util.Enumeration;

import netp.canvas.NetpCanvas;
import netp.canvas.NetpCanvasObject;

public class BerpTreeCanvas extends NetpCanvas{

	private static final long serialVersionUID = 1L;

	BerpBehaviorTree m_tree;

	BerpDocNode tnode;

	public BerpTreeCanvas(BerpInterFrame f){
		super(f);
	}
	
	public void setData(BerpAbsData tree){
		// The cast fails at runtime for any data that is not a BerpBehaviorTree.
		m_tree = (BerpBehaviorTree) tree;
	}	
	
	public void setTreeNode(BerpDocNode bn){
		tnode=bn;
	}
	
	/**
	 * Every added object, links included, marks the tree modified; with no tree set, the object is
	 * still added.
	 */
	protected NetpCanvasObject addNewObject(String t_classname){
		if (m_tree != null)
			m_tree.setChanged();
		return super.addNewObject(t_classname);
	}

	
	void setParChd(BerpMethod par, BerpMethod chd){
	
		BerpLink link = (BerpLink) addNewObject(getClassName("berplink"));

		this.plugIn(par.getId(),"output",link.getId(),"tail_plug");
		this.plugIn(chd.getId(),"input",link.getId(),"head_plug");

		par.sendSubObjCommand("forcemove");
		chd.sendSubObjCommand("forcemove");
	}	

	NetpCanvasObject forceAddNewObj(String cn){
		return this.addNewObject(cn);
	}
	
	public String getTreeName(){
		return m_tree.getSystemName();
	}
	
	public void redrawTree(){
		BerpMethod rd = findRootMethod();
		if (rd != null) rd.redrawTree();
	}
	
	/**
	 * Only the first method found in m_objs is used, and its findRoot walk gives the answer, so
	 * the result assumes all methods share one tree. Returns null when the canvas holds no method.
	 */
	public BerpMethod findRootMethod(){
		for (Enumeration e = m_objs.elements(); e.hasMoreElements();)
		{
			NetpCanvasObject o = (NetpCanvasObject) e.nextElement();
			if (!(o instanceof BerpMethod)) continue;
			
			BerpMethod go = (BerpMethod) o;
			return go.findRoot();
		}
		return null;
	}
}
