/*
 * Groups the external systems under one "External Systems" node that has no menu.
 * tryCreateNewSystem adds a named, identified BerpExtraRunTreeNode child, and getExtraSystemById
 * finds a child by that id.
 */
package berp.node;

import berp.frame.BerpInterFrame;
import berp.frame.BerpOpenSystemDlg;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import netp.canvas.NetpCanvas;

public class BerpExtraSysSetsNode extends BerpDocNode
{
	private static final long serialVersionUID = 1L;
	static BerpOpenSystemDlg opSystem;
	JMenuItem rename;
	
	public BerpExtraSysSetsNode(Object o)
	{
		super(o);
		initMenu();
	}
	
	public String toString()
	{
		  return "External Systems";
	}
	
	public boolean isLeaf()
	{
		return false;
	}
	
	public int getNodeImage()
	{
		return 3;
	}
	
	// No menu for this node.
	protected void initMenu()
	{
	}
	
	// Try to create a new system.
	public void tryCreateNewSystem(String strName,String strId)
	{
		  BerpExtraRunTreeNode nd = new BerpExtraRunTreeNode(null);
		  // setName runs before setId and creates the child's empty behavior tree.
		  nd.setName(strName);
		  nd.setId(strId);
		  addChildNode(nd);
	}

	public void actionPerformed(ActionEvent e)
	{
		
	}
	
	public BerpInterFrame getBerpFrame()
	{
		return null;
	}
	
	public NetpCanvas getCanvas()
	{
		return null;
	}

	BerpExtraRunTreeNode getExtraSystemById(String sysId)
	{
		int s = getChildCount();
		for(int i=0;i < s;i++)
		{
			BerpExtraRunTreeNode bs = (BerpExtraRunTreeNode)getChildAt(i);
		    // Returns the first child whose id matches. Every child must be a
		    // BerpExtraRunTreeNode, and a null sysId throws NullPointerException.
		    if(sysId.equals(bs.getId()))
		    {
		    	return bs;
		    }
		}
		return null;
	}
}
