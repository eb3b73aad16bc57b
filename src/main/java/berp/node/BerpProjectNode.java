/*
 * Acts as the project root node over SystemRoot data. Its menu offers new, open and save-all. The
 * systems available on disk are the .ber files in the docRoot directory. Both creating and opening
 * go through internalAddSystem, which adds a BerpSystem to SystemRoot and a BerpTreeNode child
 * here. It also holds the external systems node; createExtraSysNode must run before
 * getExtraSystemById.
 */
package berp.node;

import berp.BERP;
import berp.BerpConfig;
import berp.canvas.BerpTreeEditCanvas;
import berp.data.BerpAbsData;
import berp.data.BerpBehaviorTree;
import berp.data.BerpSystem;
import berp.data.SystemRoot;
import berp.frame.BerpFrame;
import berp.frame.BerpInterFrame;
import berp.frame.BerpOpenSystemDlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import netp.canvas.NetpCanvas;
import netp.xml.BuildTree;
import netp.xml.ParseNode;

public class BerpProjectNode extends BerpDocNode
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one dialog is shared by all project nodes. Its parent is the node that first
	 * opened it.
	 */
	static BerpOpenSystemDlg opSystem;
	JMenuItem rename;
	/**
	 * Null until createExtraSysNode is called.
	 */
	BerpExtraSysSetsNode extraSysNode;
	
	public BerpProjectNode(Object o)
	{
		super(o);
		initMenu();
	}
	
	public BerpExtraSysSetsNode getExtraSysSetNode()
	{
		return extraSysNode;
	}
	
	public void createExtraSysNode()
	{
		  extraSysNode = new BerpExtraSysSetsNode(null);
		  addChildNode(extraSysNode);
	}
	
	public boolean isLeaf()
	{
		return false;
	}
	
	public int getNodeImage()
	{
		return 3;
	}
	
	//To initialize the menu.
	protected void initMenu()
	{
		super.initMenu();
		JMenuItem mnNewSystem = new JMenuItem("New System...");
		mn.add(mnNewSystem);
		mnNewSystem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tryCreateNewSystem();
			}
		});
		JMenuItem mnOpenSystem = new JMenuItem("Open a system...");
		mn.add(mnOpenSystem);
		mnOpenSystem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tryOpenSystem();
			}
		});
		JMenuItem mnSaveAll = new JMenuItem("Save all systems");
		mn.add(mnSaveAll);
		mnSaveAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				trySaveAllSystem();
			}
		});
	}

	public void trySaveAllSystem()
	{
		int s = getChildCount();
		for(int i=0;i<s;i++)
		{
			BerpDocNode cnd = (BerpDocNode)getChildAt(i);
			// Only BerpTreeNode children are saved; the external systems node and any other kinds
			// are skipped.
			if(cnd instanceof BerpTreeNode)
			{
				BerpTreeNode tnd = (BerpTreeNode)cnd;
				tnd.save();
			}
		}
	}

	public void tryCreateNewSystem()
	{
		String sysName = JOptionPane.showInputDialog("Please input the name of the new system");
		// A cancelled dialog returns null; cancel and an empty name both stop here.
		if (sysName == null || sysName.length() == 0) return;
		//check if the sysName is repeated
		Vector v = getEnvironmentComponentList();
		int len = v.size();
		for (int i = 0; i < len; i++)
		{
			String osysname = (String) v.get(i);
			if (sysName.equals(osysname))
			{
				JOptionPane.showMessageDialog(BERP.getTopFrame(), "There is a system called "
						+ sysName + " in the environment already. You may select to open it or create a system with a different name.",
						"Informaiton", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		BerpTreeNode nd = internalAddSystem(sysName);
		BerpAbsData dt = nd.getBerpData();
		// Clears the changed flag, so a new system starts as unchanged.
		dt.clearChanged();
	}

	BerpTreeNode internalAddSystem(String sName)
	{
		SystemRoot rt = getSystemRoot();
		BerpSystem s = rt.addNewSystem();
		s.setSystemName(sName);
		// The file path is docRoot plus "/"; for example, docRoot "docs" gives "docs/".
		s.setFilePath(BerpConfig.getConfig("docRoot") + "/");
		BerpBehaviorTree bt = s.getBehaviorTree();
		BerpTreeNode nd = new BerpTreeNode(s);
		nd.setBehaviorTree(bt);
		addChildNode(nd);
		return nd;
	}

	  public SystemRoot getSystemRoot()
	  {
		  return (SystemRoot)getBerpData();
	  }
	
	//1. to see if the system is already opened, if yes, return false.
	//2. to add a system
	public boolean tryOpenSystem(String sName)
	{
		// The check compares against the names of systems already open; the disk list is not
		// consulted here.
		Vector v = getOpenComponentList();
		if(v.contains(sName))
		{
			  JOptionPane.showMessageDialog(BERP.getTopFrame(), "System "
					  + sName + " is already opened.","Informaiton", JOptionPane.INFORMATION_MESSAGE);
			  return false;
		}
		BerpTreeNode nd = internalAddSystem(sName);
		BerpAbsData dt = nd.getBerpData();
		dt.clearChanged();
		  return true;
	}

	//To show the Open Component Frame
	public void tryOpenSystem()
	{
		// The dialog is created on first use. Its system list is reread from disk each time it is
		// shown.
		if(opSystem == null)
		{
		  opSystem = new BerpOpenSystemDlg(BERP.getTopFrame());
		  opSystem.setParent(this);
		}
		opSystem.setSystemList(getEnvironmentComponentList());
		opSystem.setVisible(true);
	}
 
	public void saveDocument(BuildTree bt)
	{
	}
	
	// default implementation
	public void actionPerformed(ActionEvent e)
	{
		Object ob = e.getSource();
		if(ob == rename)
		{
			Object ret = JOptionPane.showInputDialog(BerpFrame.getComponentFrame(),"Please input the project's name","Project Name",JOptionPane.INFORMATION_MESSAGE);
			if (ret == null) return ;
		}
	}
	
	public void parseNode(ParseNode nd)
	{
		
	}
	
	public void close()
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
	
	public Vector getEnvironmentComponentList()
	{
		Vector<String> v = new Vector<String>();
		//Search all the files in the file path
		String rootPath = BerpConfig.getConfig("docRoot");
		File rtf = new File(rootPath);
		File fs[] = rtf.listFiles();
		// listFiles returns null when docRoot is not a readable directory, which gives an empty
		// list.
		int num = fs == null ? 0 : fs.length;
		for(int i=0;i<num;i++)
		{
			File f = fs[i];
			if(f.isDirectory()) continue;
			String sFileName = f.getName();
			int len = sFileName.length();
			// A name such as "door.ber" (length 8) yields "door". A bare ".ber" fails the length
			// test, and the match is case-sensitive, so "door.BER" is left out.
			if(len >= 5 && sFileName.substring(len -4,len).equals(".ber"))
			{
				v.add(sFileName.substring(0,len - 4));
			}
		}
		return v;
	}

	public Vector getOpenComponentList()
	{
		Vector v = new Vector();
		SystemRoot o = getSystemRoot();
		int s = o.getChildrenNum();
		for (int i = 0; i < s; i++)
		{
			// Every child of SystemRoot is cast to BerpSystem.
			BerpSystem bs = (BerpSystem) o.getChildAt(i);
			String sName = bs.getName();
			v.add(sName);
		}
		return v;
	}
	
	BerpSystem getSystemByName(String sysName)
	{
		SystemRoot o = getSystemRoot();
		int s = o.getChildrenNum();
		for (int i = 0; i < s; i++)
		{
			  BerpSystem bs = (BerpSystem) o.getChildAt(i);
			  String sName = bs.getName();
			  // Returns the first system with that name, or null after the loop if none matches.
			  if (sName.equals(sysName))
			  {
				   return bs;
			  }
		}
		return null;
	}

	public BerpTreeEditCanvas getTreeEditCanvasBySysName(String sysName)
	{
		BerpSystem bs = getSystemByName(sysName);
		// Returns null when no open system has that name.
		if (bs == null) return null;
		else return bs.getCanvas();
	}

	public BerpExtraRunTreeNode getExtraSystemById(String sysId)
	{
		// Needs createExtraSysNode to have run first; otherwise extraSysNode is null.
		return extraSysNode.getExtraSystemById(sysId);
	}
}
