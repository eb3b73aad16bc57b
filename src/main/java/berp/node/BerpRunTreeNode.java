/*
 * Shows a running behavior tree as a tree node. Its frame is supplied through setFrame, and the
 * menu item or a double click shows that frame. close closes child run nodes first, then disposes
 * the frame and detaches this node.
 */
package berp.node;

import berp.data.BerpBehaviorTree;
import berp.data.BerpSystem;
import berp.frame.BerpInterFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import netp.canvas.NetpCanvas;

public class BerpRunTreeNode extends BerpDocNode
{
	private static final long serialVersionUID = 1L;
	/**
	 * Must be set through setFrame before openBehaviorTreeFrame, close or getCanvas is called;
	 * none of these checks for null.
	 */
	BerpInterFrame bhvFrame;
	BerpBehaviorTree m_tree;
	boolean bIsSystem;
	public BerpRunTreeNode(Object o)
	{
		super(o);
		initMenu();
		bhvFrame = null ;
		bIsSystem = false;
	}

	public void setBehaviorTree(BerpBehaviorTree t)
	{
		m_tree = t;
	}

	public void setFrame(BerpInterFrame f)
	{
		bhvFrame = f;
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
		bhvFrame.setVisible(true);
	}

 	public void close() //remove all nodes
	{
		// Always takes child 0, so the loop ends only if each child's close detaches it. This
		// happens depth first through the same method.
		while (getChildCount() > 0)
		{
			BerpRunTreeNode cnd = (BerpRunTreeNode) getChildAt(0);
			cnd.close();
		}
		bhvFrame.dispose();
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
}
