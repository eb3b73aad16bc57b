/*
 * Checks that starting BERP shows the main window whose tree root reads "Systems", whose first
 * child is the external systems node, whose root row is open, and whose root popup menu holds
 * exactly three items in order.
 */
package berp;

import static berp.BerpTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import berp.frame.BerpFrame;
import berp.node.BerpProjectNode;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.Test;

public class StartTest {
	@Test
	public void berpOpensItsWindowWithTheProjectTreeAndTheSystemsMenu() throws Exception {
		BerpFrame fm = BerpTestSupport.start();
		assertTrue(fm.isShowing());
		BerpProjectNode root = BerpTestSupport.project();
		assertEquals("Systems", root.toString());
		assertEquals("External Systems", root.getChildAt(0).toString());
		// Row 0 is the root; expanded means its children are shown.
		assertTrue(find(fm, JTree.class, null).isExpanded(0));
		Vector<String> items = new Vector<String>();
		for (Component c : root.mn.getComponents()) items.add(((JMenuItem) c).getText());
		assertEquals("[New System..., Open a system..., Save all systems]", items.toString());
	}
}
