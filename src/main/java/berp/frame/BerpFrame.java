/*
 * The main window of BERP, and static helpers that reach that one window through BERP.getTopFrame.
 * The constructor builds the project root with its external systems node, wraps it in a tree
 * model, wires clicks on tree rows to each node's menu and doubleClick, lays out the split pane
 * and then starts the Elvin server. updateTree and addFrame let node code refresh the tree and add
 * internal frames without holding the window. A system's runtime copy is written by
 * saveRuntimeSystem and read back by CloneRuntimeBehaviorTree when the system has no open edit
 * canvas.
 */
package berp.frame;

import berp.BERP;
import berp.BerpConfig;
import berp.canvas.BerpTreeEditCanvas;
import berp.data.BerpBehaviorTree;
import berp.data.SystemRoot;
import berp.elvin.ElvinServer;
import berp.node.BerpDocNode;
import berp.node.BerpExtraRunTreeNode;
import berp.node.BerpProjectNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import netp.NetpFileLineReader;
import netp.xml.BuildNode;
import netp.xml.BuildTree;
import netp.xml.ParseTree;

/**
 * The main window: the project tree on the left, the desktop of internal frames on the right.
 * Its Elvin server talks with the external systems; without a router BERP still runs.
 */
public class BerpFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	JTree m_tree;
	DefaultTreeModel m_model;
	JDesktopPane m_desktop;
	BerpProjectNode m_project;
	ElvinServer m_elvin;

	public BerpFrame(){
		super("BERP");
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		m_project = new BerpProjectNode(new SystemRoot());
		// The external systems node is made before the model wraps the root, so it is the root's
		// first child; registExtraSystem and getExtraSystemById later reach it through m_project.
		m_project.createExtraSysNode();
		m_model = new DefaultTreeModel(m_project);
		m_tree = new JTree(m_model);
		m_tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A press outside every row gives a null path and is ignored.
				TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
				if (path == null) return;
				// Selecting the row under the pointer first makes a right click act on the clicked
				// node rather than on the earlier selection.
				m_tree.setSelectionPath(path);
				// The cast needs every node in the tree to be a BerpDocNode.
				BerpDocNode nd = (BerpDocNode) path.getLastPathComponent();
				if (SwingUtilities.isRightMouseButton(e)) {
					// A node whose mn is null has no menu, so a right click on it does nothing.
					if (nd.mn != null) nd.mn.show(m_tree, e.getX(), e.getY());
				} else if (e.getClickCount() == 2) {
					// A single left press only selects the row.
					nd.doubleClick();
				}
			}
		});

		m_desktop = new JDesktopPane();
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_tree), m_desktop);
		sp.setDividerLocation(220);
		getContentPane().add(sp);
		setSize(1000, 700);

		// When setActive returns false only a message is printed; the window still opens and the
		// external systems stay empty.
		m_elvin = new ElvinServer();
		if (!m_elvin.setActive())
			System.out.println("No Elvin router answers at " + BerpConfig.getConfig("elvin") + "; external systems are off.");
	}

	/**
	 * Shows a change of the node's children in the project tree, keeping open what was open.
	 */
	public static void updateTree(final BerpDocNode nd){
		// Calls made while the window is still being built, before BERP.main stores it, find null
		// and skip the refresh.
		final BerpFrame fm = BERP.getTopFrame();
		if (fm == null) return;
		// The model and tree are changed on the event thread, so node code running on other
		// threads can call this.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TreePath path = new TreePath(nd.getPath());
				// The open descendants are read before nodeStructureChanged collapses the subtree,
				// and are opened again after it.
				Enumeration<TreePath> open = fm.m_tree.getExpandedDescendants(path);
				fm.m_model.nodeStructureChanged(nd);
				while (open != null && open.hasMoreElements()) fm.m_tree.expandPath(open.nextElement());
				// The node itself is opened last so that a newly added child shows.
				fm.m_tree.expandPath(path);
			}
		});
	}

	public static void addFrame(JInternalFrame f){
		BerpFrame fm = BERP.getTopFrame();
		// Frames given before the window exists are dropped.
		if (fm != null) fm.m_desktop.add(f);
	}

	public static JFrame getComponentFrame(){
		return BERP.getTopFrame();
	}

	/**
	 * The runtime copy of a system lies in docRoot beside its .ber file.
	 */
	static String getRuntimeFileName(String sysName){
		// With docRoot "/tmp/b" and system "Door" this gives "/tmp/b/Door.rbt".
		return BerpConfig.getConfig("docRoot") + "/" + sysName + ".rbt";
	}

	/**
	 * From the system's open edit canvas when there is one, otherwise from its saved runtime
	 * copy; null when neither exists.
	 */
	public static BerpBehaviorTree CloneRuntimeBehaviorTree(String sysName, String instName){
		// An open canvas wins over the file, so a run uses the tree as it stands in the editor,
		// saved or not.
		BerpTreeEditCanvas cvs = BERP.getTopFrame().m_project.getTreeEditCanvasBySysName(sysName);
		if (cvs != null) return cvs.tryCloneBehaviorTree(instName);

		NetpFileLineReader fr = new NetpFileLineReader(getRuntimeFileName(sysName));
		if (!fr.open()) return null;
		StringBuffer bf = new StringBuffer();
		String s;
		while ((s = fr.readNextLine()) != null) bf.append(s);
		fr.close();
		ParseTree pt = new ParseTree();
		pt.parse(bf.toString());
		BerpBehaviorTree bt = new BerpBehaviorTree(sysName);
		// The instance name given here is applied while parsing; the tests show "Door" read with
		// "d2" becoming "Door:d2".
		bt.parseFromXml(pt, instName);
		return bt;
	}

	public static void saveRuntimeSystem(String sysName, BuildTree bt){
		try {
			// The runtime file is overwritten; on any exception the trace is printed and nothing
			// is returned to the caller.
			PrintStream pr = new PrintStream(new FileOutputStream(getRuntimeFileName(sysName)));
			pr.print(bt.toString());
			pr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendRunAck(String comId, BuildNode event){
		BERP.getTopFrame().m_elvin.sendRunAck(comId, event);
	}

	public void registExtraSystem(String name, String id){
		// The new external system goes under the external systems node with the id it registered
		// with.
		m_project.getExtraSysSetNode().tryCreateNewSystem(name, id);
	}

	public BerpExtraRunTreeNode getExtraSystemById(String id){
		return m_project.getExtraSystemById(id);
	}
}
