/*
 * Editing canvas for a behavior tree. Menu actions open BerpMethodDialog to create or edit method
 * nodes. The parent search swaps the normal mouse handler for a BerpSearchParHandler until a click
 * links child to parent. getTreeNodeRoot checks the drawn graph and rebuilds the data nodes'
 * parent and child links from it, and tryCloneBehaviorTree uses that root to copy the whole node
 * tree into a new BerpBehaviorTree.
 */
package berp.canvas;

import berp.BERP;
import berp.canvasobj.BerpMethod;
import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;
import berp.frame.BerpInterFrame;
import berp.frame.BerpMethodDialog;
import berp.node.BerpTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import netp.canvas.NetpCanvasObject;
import netp.xml.BuildTree;
import netp.xml.ParseNode;

public class BerpTreeEditCanvas extends BerpTreeCanvas{

	private static final long serialVersionUID = 1L;

	BerpSearchParHandler m_parhd;
	Vector m_fms = new Vector();

	JMenuItem m_samesize;

	/**
	 * Only hides the registered frames; they stay in m_fms, so a later close hides them again.
	 */
	public void close(){
		int s = m_fms.size();
		for (int i=0; i<s; i++){
			BerpInterFrame gf;
			gf=(BerpInterFrame)m_fms.elementAt(i);
			gf.setVisible(false);
		}
	}
	
	public void addFrame(BerpInterFrame gf){
		m_fms.addElement(gf);
	}
	
	public boolean isStatusCanvas(){return false;}
	public boolean isFullTree(){return false;}
	
	JMenuItem m_run;
	
    protected void init_group_menu(){
        m_samesize=new JMenuItem("Same Size");
        m_samesize.addActionListener(this);
        m_groupmenu.add(m_samesize);
        
        super.init_group_menu();
    }

	public BerpTreeEditCanvas(BerpInterFrame f){
		super(f);
	}

	public void init_menu(){
		
		// isFullTree returns false here, so Add Method is listed unless a subclass overrides it.
		if (isFullTree()==false)
		{
			JMenuItem mi = new JMenuItem("Add Method");
			m_menu.add(mi);
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { addComponentMethod(); }
			});
		}

		addNewObjectMenuItem("Add Line",getClassName("polyline"));
		addNewObjectMenuItem("Add Rectangle",getClassName("rect"));
		addNewObjectMenuItem("Add Label",getClassName("label"));
		m_menu.add(mchangesize);
		m_menu.add(m_mzoom);
		
		m_run = new JMenuItem("Run...");
		m_run.addActionListener(this);
		m_menu.add(m_run);

		JMenuItem redraw = new JMenuItem("Redraw Tree");
		m_menu.add(redraw);
		redraw.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int res=JOptionPane.showConfirmDialog(null,
						"Are you sure to auto arrange the behavior tree?",
						"Auto Arrange",JOptionPane.YES_NO_OPTION);
				if (res==JOptionPane.YES_OPTION) redrawTree();
			} });
	}

	/**
	 * Any command other than insertMethod is ignored.
	 */
	public void receiveCmd(String cmd){
	
		if (cmd.equals("insertMethod")){
			addComponentMethod();
			return;
		}
	}
	
	/**
	 * The dialog is filled from the method's existing node, and on confirm that same node object
	 * is changed in place, so anything else holding it sees the new values. getDataNodes gives the
	 * dialog the node of every method on the canvas.
	 */
	public void modComponentMethod(BerpMethod mtd){
		BerpMethodDialog ad = new BerpMethodDialog(m_tree.getSystemName(), getDataNodes());
		
		BerpBehaviorTreeNode dnode = mtd.getNodeData();

		ad.initData(dnode);

		if (ad.start()){
			String comName = ad.getComponentName();
			String bhvName = ad.getBehaviorName();
			int bhvType = ad.getBehaviorType();
			boolean bIsRev = ad.isRecursive();
			
			dnode.setNode(comName, bhvName, bhvType);
			dnode.setRecursive(bIsRev);

			this.repaint();
		}
	}
	
	/**
	 * Unlike the edit path, a fresh node is built and attached to a newly added canvas method,
	 * which also marks the tree changed.
	 */
	public void addComponentMethod(){
		BerpMethodDialog ad = new BerpMethodDialog(m_tree.getSystemName(), getDataNodes());
		if (ad.start()){
			String comName = ad.getComponentName();
			String bhvName = ad.getBehaviorName();
			int bhvType = ad.getBehaviorType();
			boolean bIsRev = ad.isRecursive();
			
			BerpBehaviorTreeNode dnode = new BerpBehaviorTreeNode();
			dnode.setNode(comName, bhvName, bhvType);
			dnode.setRecursive(bIsRev);

			BerpMethod mtd = (BerpMethod) addNewObject(getClassName("berpmethod"));
			mtd.setData(dnode);
			mtd.init_size();
			this.repaint();	
		}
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

	/**
	 * Collects the data node of each method object in canvas order; other drawing objects are
	 * skipped.
	 */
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
		    
	/**
	 * The event still reaches the superclass after these checks, so the shared menu items keep
	 * working. Run acts only when the tree's document node is a BerpTreeNode.
	 */
	public void actionPerformed(ActionEvent e) {
	
		Object o = e.getSource();
		if (o == m_samesize)
 			JOptionPane.showConfirmDialog(null,
				"Are you sure to adjust the selected methods to the same size (the biggest one's size) ?",
				"Same Size",JOptionPane.YES_NO_OPTION);	
		if (o == m_run){
			if (tnode instanceof berp.node.BerpTreeNode)
			{
				BerpTreeNode btnode = (BerpTreeNode) tnode;
				btnode.openBehaviorTreeRunFrame();
			}	
		}
		super.actionPerformed(e);
	}
	
	/*
		get the current tree structure
		return root node
	*/
	public  BerpBehaviorTreeNode getTreeNodeRoot() {
		Vector v = new Vector();
		
		//search BerpMethod Object
		for (int s=this.getObjNum(), i=0; i<s; i++) {
			NetpCanvasObject o=this.getCanvasObject(i);
			if (o.getType().equals("berpmethod")) {
				v.add(o);
			}
		}
		
		//no method
		if (v.size()==0) {
			JOptionPane.showMessageDialog(BERP.getTopFrame(),
			"There is no behavior node.",
			"Informaiton",
			JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		
		//check the root object
		int iRootNum = 0;
		BerpMethod rt = null;
		for (int s=v.size(), i=0; i<s; i++) {
			BerpMethod md = (BerpMethod) v.get(i);
			if (md.isRoot()) {
				iRootNum++;
				rt = md;
			}
		}
		
		if (iRootNum==0) {
			JOptionPane.showMessageDialog(BERP.getTopFrame(),
			"There is no root node in the tree.",
			"Informaiton",
			JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		if (iRootNum>1) {
			JOptionPane.showMessageDialog(BERP.getTopFrame(),
			"There are more than one root nodes in the tree.",
			"Informaiton",
			JOptionPane.INFORMATION_MESSAGE);
			return null;
		}			
		
		//cycle
		for (int s=v.size(), i=0; i<s; i++) {
			BerpMethod md = (BerpMethod) v.get(i);
			int istep = 0;
			do {
				if (md==rt) break;
				md=md.findParent();
				istep++;
				if (istep>s) {
					JOptionPane.showMessageDialog(BERP.getTopFrame(),
					"There are cyclic structure in the tree.",
					"Informaiton",
					JOptionPane.INFORMATION_MESSAGE);
					return null;
				}
			} while (true);
		}
		
		//reset the relation structure
		for (int s=v.size(), i=0; i<s; i++) {
			BerpMethod md = (BerpMethod) v.get(i);
			BerpBehaviorTreeNode dnd = md.getNodeData();
			dnd.clearChild();
			dnd.setParent(null);
		}
		
		//setting	
		for (int s=v.size(), i=0; i<s; i++) {
			BerpMethod md = (BerpMethod) v.get(i);
			BerpMethod pmd = md.findParent();
			if (pmd!=null) {
				BerpBehaviorTreeNode dnd = md.getNodeData();
				BerpBehaviorTreeNode pdnd = pmd.getNodeData();
				pdnd.addChild(dnd);
				dnd.setParent(pdnd);
			}
		}
		
		return rt.getNodeData();
	}

	public void saveDocument(BuildTree bt){
		super.saveDocument(bt);
	}

	public boolean showReserve(){return false;}
	
	/**
	 * Normal mouse handling in m_hd is detached while the search handler is active, until findPar
	 * puts it back.
	 */
	public void startToFindPar(BerpMethod gm){
	
		m_parhd = new BerpSearchParHandler(this,gm);
		
		this.addMouseListener(m_parhd);
		this.addMouseMotionListener(m_parhd);
		
		this.removeMouseListener(m_hd);
		this.removeMouseMotionListener(m_hd);
	}
			
	/**
	 * Normal handling is always restored first. A null parent, or a method picked as its own
	 * parent, only repaints; otherwise a link is drawn from par to chd.
	 */
	public void findPar(BerpMethod par, BerpMethod chd){
		chd.clearFindPar();
		
		this.addMouseListener(m_hd);
		this.addMouseMotionListener(m_hd);
		
		this.removeMouseListener(m_parhd);
		this.removeMouseMotionListener(m_parhd);
		
		if (par ==null || par == chd)
			this.repaint();
		else {
			setParChd(par, chd);			
		}
	}	

	///// Below code is used to clone a behavior tree
	
	void cloneTreeNode(BerpBehaviorTree cloneTree, BerpBehaviorTreeNode node, BerpBehaviorTreeNode cloneParentNode) {
		
		// Depth-first copy. Each node is cloned, renamed if its system name equals this tree's
		// name, and attached to the clone tree, then its children are cloned under it. A null
		// cloneParentNode marks the top call, whose copy becomes the clone tree's root.
		String cloneTreeName = cloneTree.getSystemName();
		String treeName = getTreeName();

		// clone current node
		BerpBehaviorTreeNode cloneNd = node.cloneNode();
		
		if (node.getSysName().equals(treeName)){
			cloneNd.setSysName(cloneTreeName);
		}
		
		cloneNd.setTree(cloneTree);
		
		// Associate BerpBehavorTree with its root node
		if (cloneParentNode == null){
			cloneTree.setRootNode(cloneNd);
		}
		else{
			cloneParentNode.addChild(cloneNd);
			cloneNd.setParent(cloneParentNode);
		}
		
		// Clone all its child nodes	
		for (int s = node.getChildrenNum(), i=0; i<s; ++i) {
			BerpBehaviorTreeNode chdNode = node.getChildNode(i);
			cloneTreeNode(cloneTree, chdNode, cloneNd);
		}		
	}

	public BerpBehaviorTree tryCloneBehaviorTree(String comInstName){
		// Returns null if the checks in getTreeNodeRoot fail, after its message has been shown.
		BerpBehaviorTreeNode root = getTreeNodeRoot();
		if (root==null) return null;

		String treeName = this.getTreeName();
		String cloneTreeName;
		// An empty instance name keeps the original tree name; otherwise the name gets a suffix,
		// e.g. tree "Door" with instance "d1" gives "Door:d1".
		if (comInstName.equals("")){
			cloneTreeName = treeName;
		}
		else
		{
			cloneTreeName = getTreeName() + ":" + comInstName;
		}
		BerpBehaviorTree bt = new BerpBehaviorTree(cloneTreeName);

		cloneTreeNode(bt, root, null);
		
		return bt;
	}
	
}
