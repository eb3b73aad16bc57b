/*
 * Tree-view node for one behavior tree that offers Save, Show Behavior Tree and Run actions from
 * its popup menu and on double-click. The edit frame and its canvas are built lazily by
 * openBehaviorTreeFrame and kept in bhvFrame and cvs, and both save and the run action depend on
 * them. Running takes a runtime copy of the tree, opens a run frame for it and adds a child run
 * node. It then recurses through the copy's component trees, giving each one its own hidden child
 * run frame linked into the parent run.
 */
package berp.node;

import berp.canvas.BerpTreeEditCanvas;
import berp.canvas.BerpTreeRunCanvas;
import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;
import berp.data.BerpSystem;
import berp.frame.BerpFrame;
import berp.frame.BerpInterFrame;
import berp.frame.BerpRunFrame;
import berp.runmodel.BerpSimpleSystemRun;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JMenuItem;

import netp.canvas.NetpCanvas;
import netp.xml.BuildTree;
import netp.xml.ParseNode;

// an internal node indicating a behavior tree.
// The following operations are provided for this node:
//        Save, Show behavior tree, Run
public class BerpTreeNode extends BerpDocNode {
	private static final long serialVersionUID = 1L;
	JMenuItem rename;
    /**
     * Null until openBehaviorTreeFrame first runs; save returns early while it is null, and the
     * run action opens it first.
     */
    BerpInterFrame bhvFrame;
    /**
     * Edit canvas created together with bhvFrame; the run action reads its root node and save
     * clones a tree from it.
     */
    BerpTreeEditCanvas cvs;
    BerpBehaviorTree m_tree;
    
    public BerpTreeNode(Object o) {
        super(o);

        initMenu();
        bhvFrame = null;
    }
    
    public void setBehaviorTree(BerpBehaviorTree t) {
    	m_tree = t;
    }
    
    public boolean isLeaf() {
        return false;
    }

    public int getNodeImage() {
        return 0;
    }

    /**
     * Adds three items after the inherited ones, and each item only forwards to save,
     * openBehaviorTreeFrame or openBehaviorTreeRunFrame.
     */
    protected void initMenu() {
        super.initMenu();

        JMenuItem mnSave = new JMenuItem("Save");
        mn.add(mnSave);
        mnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        JMenuItem mnOpenFrame = new JMenuItem("Show Behavior Tree");
        mn.add(mnOpenFrame);
        mnOpenFrame.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openBehaviorTreeFrame();
            }
        });

        JMenuItem mnRun = new JMenuItem("Run ...");
        mn.add(mnRun);
        mnRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openBehaviorTreeRunFrame();
            }
        });
    }

    public void openBehaviorTreeRunFrame() {
        // The run needs cvs, so the edit frame is built first if absent; building it shows the
        // frame, so the next line hides it again.
        if (bhvFrame == null) {
            openBehaviorTreeFrame();
        }
        bhvFrame.setVisible(false);
        BerpBehaviorTreeNode bn = cvs.getTreeNodeRoot();
        // An empty edit canvas has no root, so nothing runs.
        if (bn == null) {
            return;
        }    
        // cloned a new behavior tree used in runtime
        BerpBehaviorTree mtree = BerpFrame.CloneRuntimeBehaviorTree(m_tree.getSystemName(), "");
        if (mtree == null) {
            return;
        }
        // The run uses a copy fetched by system name rather than m_tree itself. Its root gets
        // runtime id "0" before preparing, and a failed component build aborts before any frame
        // exists.
        mtree.getRoot().setRunTimeNodeId("0", true);
        mtree.prepareToRun();
        if (!mtree.tryToBuildComponentTrees()) {
            return;
        }
        BerpRunFrame runFrame = new BerpRunFrame(mtree);
        runFrame.setIsSystem();
        // The run name takes the plain frame title before the title is prefixed with R::.
        mtree.setRunName(runFrame.getTitle());
        runFrame.setTitle("R::" + runFrame.getTitle());
        BerpFrame.addFrame(runFrame);

        BerpTreeRunCanvas runCvs = new BerpTreeRunCanvas(runFrame);
        runCvs.setData(mtree);
        runCvs.setTreeNode(this);
        runFrame.setCanvas(runCvs);

        BerpRunTreeNode rnd = new BerpRunTreeNode(mtree);
        rnd.setFrame(runFrame);
        rnd.setBehaviorTree(mtree);
        addChildNode(rnd);
        rnd.setIsSystem();

        runFrame.initRunPane();
        runCvs.initTreeNodes();
        runFrame.setVisible(true);
        // Component run frames are created after this frame is titled, because their titles are
        // built from the parent's title.
        createChildComponentRunFrame(rnd, runFrame, mtree);
        mtree.clearChanged();
        runCvs.autoSize(10, 10);
    }

    /**
     * Recursively mirrors parTree's component trees. For each one it builds a run frame registered
     * as a child of parFrame, links the child run and the parent run in both directions, and adds
     * a run node under parNode. It then descends into that component's own components. Example:
     * under a parent titled R::Sys, a component frame whose own title is T becomes R::Sys->T.
     */
    static void createChildComponentRunFrame(BerpDocNode parNode, BerpRunFrame parFrame, BerpBehaviorTree parTree) {
        int s = parTree.getCompTreeNum();
        // Nothing to do when there are no component trees; this also ends the recursion.
        if (s == 0) return;
        Enumeration e = parTree.getCompTreeList();
        while (e.hasMoreElements()) {
            String chbtName = (String) e.nextElement();
            BerpBehaviorTree chbt = parTree.getCompTreebyName(chbtName);
            BerpRunFrame chRunFrame = new BerpRunFrame(chbt);

            parFrame.addChildFrame(chRunFrame);
            BerpFrame.addFrame(chRunFrame);

            BerpTreeRunCanvas chRunCvs = new BerpTreeRunCanvas(chRunFrame);
            chRunCvs.setData(chbt);
            chRunFrame.setCanvas(chRunCvs);

            chRunFrame.initRunPane();
            chRunCvs.initTreeNodes();
            chRunFrame.setVisible(true);

            // The run name is taken from the frame's own title before the parent title is
            // prepended.
            chbt.setRunName(chRunFrame.getTitle());
            chRunFrame.setTitle(parFrame.getTitle() + "->" + chRunFrame.getTitle());
            // bind run state machine
            BerpSimpleSystemRun pRun = parFrame.getRun();
            BerpSimpleSystemRun cRun = chRunFrame.getRun();
            cRun.setParentRun(pRun);
            pRun.addChildRun(cRun);
            // create node.
            BerpRunTreeNode rnd = new BerpRunTreeNode(chbt);
            rnd.setFrame(chRunFrame);
            rnd.setBehaviorTree(chbt);
            parNode.addChildNode(rnd);
            createChildComponentRunFrame(rnd, chRunFrame, chbt);
            chbt.clearChanged();
            chRunCvs.autoSize(10, 10);
            // Component frames stay hidden once set up, so only the top run frame remains shown.
            chRunFrame.setVisible(false);
        }
    }

    public void openBehaviorTreeFrame() {
        // Frame, canvas and loaded file contents are built only on the first call; later calls
        // just show the existing frame.
        if (bhvFrame == null) {
            bhvFrame = new BerpInterFrame(m_tree);
            BerpFrame.addFrame(bhvFrame);
    
            cvs = new BerpTreeEditCanvas(bhvFrame);
            cvs.setData(m_tree);
            cvs.setTreeNode(this);
            bhvFrame.setCanvas(cvs);
            
            BerpSystem d = (BerpSystem)getBerpData();
            ParseNode pn = d.loadFile();
            // A null parse result leaves the canvas holding only m_tree from setData.
            if (pn != null) {
                cvs.parseNode(pn);
            }

            // The system data keeps a reference to this canvas.
            getBerpSystem().setCanvas(cvs);
        }
        
        bhvFrame.setVisible(true);
    }

    public void save() {
    	// Without an edit frame there is no canvas to save from.
    	if (bhvFrame==null) return;
        BerpSystem d = (BerpSystem)getBerpData();
        d.setCanvas((BerpTreeEditCanvas)bhvFrame.getCanvas());
        d.tryToSave();

        // Besides the system's own save, a tree cloned from the canvas is written as XML under the
        // system name; a null clone skips this second write.
        BerpBehaviorTree bt = cvs.tryCloneBehaviorTree("");
        if (bt != null) {
            BuildTree xmltree = bt.buildXmlTree();
            BerpFrame.saveRuntimeSystem(m_tree.getSystemName(), xmltree);
        }
    }

    public void close() {
    }

	public BerpInterFrame getBerpFrame() {
		return bhvFrame;
	}


    public NetpCanvas getCanvas() {
        return cvs;
    }

    BerpSystem getBerpSystem() {
        return ((BerpSystem)(getBerpData()));
    }

    public void doubleClick() {
        openBehaviorTreeFrame();
    }
}
