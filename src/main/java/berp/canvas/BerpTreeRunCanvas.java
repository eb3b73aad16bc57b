/*
 * Canvas that shows a behavior tree in its run frame. initTreeNodes clears the canvas, adds one
 * method per node of m_tree, links each node's method to its parent's, and then lays out from the
 * root's method. Auto-arrange is turned off here. The Dock Control Panel check item shows or hides
 * the hosting frame's control panel, and the root comes straight from the tree data.
 */
package berp.canvas;

import berp.canvasobj.BerpMethod;
import berp.data.BerpBehaviorTreeNode;
import berp.frame.BerpInterFrame;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import netp.canvas.NetpCanvasObject;
import netp.xml.ParseNode;

public class BerpTreeRunCanvas extends BerpTreeCanvas{

	private static final long serialVersionUID = 1L;
	Vector m_fms = new Vector();

	JMenuItem m_samesize;

	JMenuItem m_run;
	JCheckBoxMenuItem m_showcontrol;

    protected void init_group_menu(){
        m_samesize = new JMenuItem("Same Size");
        m_samesize.addActionListener(this);
        m_groupmenu.add(m_samesize);
        
        super.init_group_menu();
    }

	public BerpTreeRunCanvas(BerpInterFrame f){
		super(f);
	}

	public void init_menu(){
		super.init_menu();
		
		m_showcontrol = new JCheckBoxMenuItem("Dock Control Panel");
		m_showcontrol.addActionListener(this);
		m_menu.add(m_showcontrol);
		// Calling setSelected fires no action event, so this call leaves the frame's panel as it
		// is.
		m_showcontrol.setSelected(true);
	}
	
	/**
	 * Overrides the base so the Redraw path cannot rearrange the tree here; initTreeNodes lays out
	 * through the root method directly instead.
	 */
	public void redrawTree(){
		// disable this operation in the run frame
		return;
	}
	
	/**
	 * All methods must exist before the linking loop, because setParChd reaches them through
	 * getMethod on each node and on its parent.
	 */
	public void initTreeNodes(){
		deleteAllObject();
		
		// initialize all BerpMethod
		for (int s=m_tree.getChildrenNum(), i=0; i<s; i++) {
			BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode)(m_tree.getChildAt(i));
			addComponentMethodByNode(nd);
		}
		// initialize all BerpLink
		for (int s=m_tree.getChildrenNum(), i=0; i<s; i++) {
			BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode)m_tree.getChildAt(i);
			BerpBehaviorTreeNode pnd = nd.getParentNode();
			if (pnd!=null) setParChd(pnd.getMethod(), nd.getMethod());
		}
		
		// Set the root Method's position
		m_tree.getRoot().getMethod().redrawTree();
	}
	/**
	 * setMethod ties the node back to its new canvas method; without it, the linking pass and the
	 * root layout in initTreeNodes could not find the methods.
	 */
	public void addComponentMethodByNode(BerpBehaviorTreeNode dnode){
		BerpMethod mtd = (BerpMethod) addNewObject(getClassName("berpmethod"));
		mtd.setData(dnode);
		dnode.setMethod(mtd);
		mtd.init_size();
	}

	public void parseNode(ParseNode nd){
		super.parseNode(nd);
	}
	
	public String getClassName(String p_type){
		if ("berpmethod".equals(p_type))
			return "berp.canvasobj.BerpMethod";
		if ("berplink".equals(p_type))
			return "berp.canvasobj.BerpLink";
		return super.getClassName(p_type);	
	}

	public Vector getDataNodes(){
		Vector v = new Vector();
		for (Enumeration e = m_objs.elements(); e.hasMoreElements();)
		{
			NetpCanvasObject o = (NetpCanvasObject) e.nextElement();
			if ("berpmethod".equals(o.getType()))
			{
				BerpMethod bm = (BerpMethod) o;
				v.addElement(bm.getNodeData());
			}
		}	
		return v;
	}
		    
    NetpCanvasObject forceAddNewObj(String cn){
    	return this.addNewObject(cn);
    }

	public void actionPerformed(ActionEvent e) {
	
		Object o = e.getSource();
		if (o == m_samesize)
 			JOptionPane.showConfirmDialog(null,
				"Are you sure to adjust the selected methods to the same size (the biggest one's size) ?",
				"Same Size",JOptionPane.YES_NO_OPTION);	
		if (o == m_showcontrol){
			// Whichever run frame hosts this canvas floats or docks its own controls.
			BerpInterFrame fm= getFrame();
			if (m_showcontrol.isSelected()){
				fm.showControlPanel(true);
			}
			else{
				fm.showControlPanel(false);
			}
		}
		super.actionPerformed(e);
	}
	
	/**
	 * Unlike the edit canvas, there are no checks: the tree's stored root is returned as is.
	 */
	BerpBehaviorTreeNode getTreeNodeRoot() {
		return m_tree.getRoot();
	}
	
	public boolean showReserve(){return false;}
	/**
	 * The cast fails at runtime if the parent container is not a BerpInterFrame.
	 */
	BerpInterFrame getFrame(){return (BerpInterFrame) m_par;}
}
