package berp.node;

import berp.data.BerpAbsData;
import berp.frame.BerpFrame;
import berp.frame.BerpInterFrame;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import netp.canvas.NetpCanvas;

/**
 * A node of the project tree over its data. Right click shows mn, double click calls
 * doubleClick. The label is the data's name; nodes without data override toString.
 */
public abstract class BerpDocNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	public JPopupMenu mn;

	public BerpDocNode(Object data){
		super(data);
	}

	protected void initMenu(){
		mn = new JPopupMenu();
	}

	public BerpAbsData getBerpData(){
		return (BerpAbsData) getUserObject();
	}

	public String toString(){
		return getBerpData().getName();
	}

	public void addChildNode(BerpDocNode nd){
		add(nd);
		BerpFrame.updateTree(this);
	}

	public void removeNode(){
		BerpDocNode par = (BerpDocNode) getParent();
		removeFromParent();
		BerpFrame.updateTree(par);
	}

	public void doubleClick(){
	}

	public void close(){
	}

	public abstract BerpInterFrame getBerpFrame();

	public abstract NetpCanvas getCanvas();
}
