/*
 * Tests editing and saving behavior trees on edit canvases: saving a new system and reading it
 * back, the Add Method dialog, the refusals of getTreeNodeRoot, cloning under an instance name,
 * and listing saved systems. All tests share the one BERP started by BerpTestSupport and its
 * docRoot folder, so a system made in one test, such as Door, stays in the project and on disk for
 * the others. Dialogs shown by the code are answered through dialogDuring.
 */
package berp.canvas;

import static berp.BerpTestSupport.dialogDuring;
import static berp.BerpTestSupport.newSystem;
import static berp.canvas.TreeBuilder.canvas;
import static berp.canvas.TreeBuilder.method;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import berp.BerpTestSupport;
import berp.canvasobj.BerpMethod;
import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;
import berp.data.BerpSystem;
import berp.node.BerpProjectNode;
import berp.node.BerpTreeNode;

import java.awt.Point;
import java.io.File;
import java.util.function.Function;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import netp.xml.ParseTree;

import org.junit.Before;
import org.junit.Test;

public class EditSaveTest {
	BerpProjectNode project;

	@Before
	public void startBerp() throws Exception {
		project = BerpTestSupport.project();
	}

	/**
	 * Gives the node's full system name and behavior string, then each child in braces, depth
	 * first in child order; "Door[x=1] {Bell??ring<&>??}" is a Door state with one Bell event
	 * child.
	 */
	static String describe(BerpBehaviorTreeNode nd) {
		StringBuffer sb = new StringBuffer(nd.getFullSysName() + nd.getFullBhvString());
		for (int i = 0; i < nd.getChildrenNum(); i++)
			sb.append(" {" + describe(nd.getChildNode(i)) + "}");
		return sb.toString();
	}

	@Test
	public void aNewSystemsTreeIsSavedAndReadBackWithItsTextsAndLinks() throws Exception {
		BerpTreeNode node = newSystem("Door");
		assertEquals("Door", node.toString());
		node.openBehaviorTreeFrame();
		BerpTreeEditCanvas cvs = (BerpTreeEditCanvas) node.getCanvas();
		// Types 0, 2 and 1 are state, event and condition; the texts hold spaces, semicolons,
		// quotes, < and & so that saving must keep them unchanged.
		BerpMethod a = method(cvs, "Door", "x=1; y = 2", 0);
		BerpMethod b = method(cvs, "Door", "open", 2);
		BerpMethod c = method(cvs, "Bell", "x<3 & \"loud\"", 1);
		// a becomes the parent of b and then of c, which fixes the children's order.
		cvs.setParChd(a, b);
		cvs.setParChd(a, c);
		// The recursive flag shows in describe as the leading ^ of c's text.
		c.getNodeData().setRecursive(true);
		node.save();
		assertTrue(new File(BerpTestSupport.docRoot(), "Door.rbt").exists());

		// A fresh BerpSystem and canvas read the saved file from docRoot, apart from the open
		// editor.
		BerpSystem saved = new BerpSystem();
		saved.setSystemName("Door");
		saved.setFilePath(BerpTestSupport.docRoot().getPath() + "/");
		BerpTreeEditCanvas read = canvas("Door");
		read.parseNode(saved.loadFile());
		// Texts, types, the recursive flag and the child order all survive the save and load.
		assertEquals("Door[x=1; y = 2] {Door??open??} {Bell ^?x<3 & \"loud\"?}", describe(read.getTreeNodeRoot()));
		// Object ids are kept, so the read copy of c still finds a as its parent.
		assertEquals(a.getId(), ((BerpMethod) read.findObjectById(c.getId())).findParent().getId());

		// Asking for a second system named Door is refused with a message, and no node is added.
		String msg = dialogDuring(() -> {
			project.tryCreateNewSystem();
			return null;
		}, "Door");
		assertTrue(msg, msg.startsWith("There is a system called Door in the environment already."));
		assertEquals(node, project.getLastChild());
		// Opening Door again is refused as well, since it is already open.
		msg = dialogDuring(() -> project.tryOpenSystem("Door"));
		assertEquals("System Door is already opened.", msg);
	}

	/** The Add Method dialog answered Ok with the behavior name typed in its editor. */
	static Function<JOptionPane, Object> typed(String bhv) {
		// Component 3 of the dialog's panel is the behavior combo box; the name goes in its editor
		// and then "Ok" is chosen.
		return pane -> {
			((JComboBox<?>) ((JPanel) pane.getMessage()).getComponent(3)).getEditor().setItem(bhv);
			return "Ok";
		};
	}

	@Test
	public void addMethodPutsTheTypedBoxWhereTheMenuWasOpenedAndRefusesAnEmptyName() throws Exception {
		BerpTreeEditCanvas cvs = canvas("Door");
		// The last point stands for where the menu was opened; the new box is put there, so a
		// click at (205, 105) hits it.
		cvs.m_hd.setLastP(new Point(200, 100));
		assertEquals("The behavior name can't be empty.", dialogDuring(() -> {
			cvs.addComponentMethod();
			return null;
		}, typed("")));
		// The empty name is refused and no box is added.
		assertEquals(0, cvs.getObjNum());
		dialogDuring(() -> {
			cvs.addComponentMethod();
			return null;
		}, typed("open"));
		BerpMethod m = (BerpMethod) cvs.findClickedObject(new Point(205, 105));
		assertEquals("Door[open]", describe(m.getNodeData()));
	}

	@Test
	public void getTreeNodeRootRefusesAnEmptyRootlessManyRootedOrCyclicTree() throws Exception {
		// A one-cell array lets the lambdas store the result; it starts as "" so assertNull shows
		// that getTreeNodeRoot returned null.
		Object[] root = { "" };
		BerpTreeEditCanvas empty = canvas("T");
		assertEquals("There is no behavior node.", dialogDuring(() -> root[0] = empty.getTreeNodeRoot()));
		assertNull(root[0]);

		// Two boxes that are each other's parent leave no box without a parent, hence no root.
		BerpTreeEditCanvas loop = canvas("T");
		BerpMethod a = method(loop, "T", "a", 0), b = method(loop, "T", "b", 0);
		loop.setParChd(a, b);
		loop.setParChd(b, a);
		assertEquals("There is no root node in the tree.", dialogDuring(() -> root[0] = loop.getTreeNodeRoot()));
		assertNull(root[0]);

		// Two unlinked boxes are both roots.
		BerpTreeEditCanvas two = canvas("T");
		method(two, "T", "a", 0);
		method(two, "T", "b", 0);
		assertEquals("There are more than one root nodes in the tree.", dialogDuring(() -> root[0] = two.getTreeNodeRoot()));
		assertNull(root[0]);

		// One root is present, but c and d form a loop apart from it.
		BerpTreeEditCanvas cyclic = canvas("T");
		method(cyclic, "T", "root", 0);
		BerpMethod c = method(cyclic, "T", "c", 0), d = method(cyclic, "T", "d", 0);
		cyclic.setParChd(c, d);
		cyclic.setParChd(d, c);
		assertEquals("There are cyclic structure in the tree.", dialogDuring(() -> root[0] = cyclic.getTreeNodeRoot()));
		assertNull(root[0]);
	}

	@Test
	public void aClonedTreeRenamesOnlyItsOwnSystemAndSurvivesTheRuntimeCopy() {
		BerpTreeEditCanvas cvs = canvas("Door");
		cvs.setParChd(method(cvs, "Door", "x=1", 0), method(cvs, "Bell", "ring<&>", 2));
		// An empty instance name leaves every system name as it is.
		assertEquals("Door[x=1] {Bell??ring<&>??}", describe(cvs.tryCloneBehaviorTree("").getRoot()));
		// Instance d1 renames only the canvas's own system, Door, to "Door:d1"; Bell keeps its
		// name.
		BerpBehaviorTree clone = cvs.tryCloneBehaviorTree("d1");
		assertEquals("Door:d1", clone.getSystemName());
		assertEquals("Door:d1[x=1] {Bell??ring<&>??}", describe(clone.getRoot()));

		// The same text round trip as a saved runtime copy, with the instance name given at parse
		// time instead.
		ParseTree pt = new ParseTree();
		pt.parse(cvs.tryCloneBehaviorTree("").buildXmlTree().toString());
		BerpBehaviorTree copy = new BerpBehaviorTree("Door");
		copy.parseFromXml(pt, "d2");
		assertEquals("Door:d2", copy.getSystemName());
		assertEquals("Door:d2[x=1] {Bell??ring<&>??}", describe(copy.getRoot()));
	}

	@Test
	public void theEnvironmentListsOnlyTheSavedSystemFiles() throws Exception {
		File dir = BerpTestSupport.docRoot();
		// Among these only Pump.ber is a regular file with a non-empty base name and the .ber
		// extension.
		for (String f : new String[] { "Pump.ber", ".ber", "Pump.rbt", "notes.txt" })
			new File(dir, f).createNewFile();
		// A folder whose name ends in .ber must not be listed.
		new File(dir, "Folder.ber").mkdir();
		assertTrue(project.getEnvironmentComponentList().contains("Pump"));
		assertFalse(project.getEnvironmentComponentList().contains(""));
		assertFalse(project.getEnvironmentComponentList().contains("Folder"));
		assertFalse(project.getEnvironmentComponentList().contains("Pump.rbt"));
	}
}
