/*
 * Tests the run frames of systems: stepping and waiting for a user event, a component run built
 * from another system's saved runtime copy, runs that are refused before any frame opens, and an
 * automatic run whose view changes stay on the event thread. Each test makes a system with
 * newSystem, links boxes with chain on its edit canvas, and opens the run, whose node becomes the
 * system node's first child.
 */
package berp.frame;

import static berp.BerpTestSupport.find;
import static berp.BerpTestSupport.newSystem;
import static berp.canvas.TreeBuilder.canvas;
import static berp.canvas.TreeBuilder.chain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import berp.BerpTestSupport;
import berp.canvas.BerpTreeEditCanvas;
import berp.node.BerpDocNode;
import berp.node.BerpTreeNode;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class RunFrameTest {
	/**
	 * The type codes given to TreeBuilder.method for state, condition and event boxes.
	 */
	static final int SR = 0, COND = 1, EVENT = 2;

	@Before
	public void startBerp() throws Exception {
		BerpTestSupport.start();
	}

	/** Run ... on the system node: the run frame of its run node. */
	static BerpRunFrame run(BerpTreeNode node) {
		node.openBehaviorTreeRunFrame();
		return (BerpRunFrame) ((BerpDocNode) node.getChildAt(0)).getBerpFrame();
	}

	static BerpTreeEditCanvas edit(BerpTreeNode node) {
		node.openBehaviorTreeFrame();
		return (BerpTreeEditCanvas) node.getCanvas();
	}

	@Test
	public void aTreeRunsStepByStepAndWaitsForItsUserEvent() throws Exception {
		BerpTreeNode node = newSystem("Counter");
		// Sets x to 1, waits for press, adds 2 to x and checks x>2.
		chain(edit(node), "Counter", "x=1", SR, "Counter", "press", EVENT, "Counter", "x=x+2", SR, "Counter", "x>2", COND);
		BerpRunFrame fm = run(node);
		assertEquals("R::Counter", fm.getTitle());
		// In a run frame the tree can't be edited, so Add Parent is greyed out.
		SwingUtilities.invokeAndWait(() -> fm.m_tree.getRoot().getMethod().showMenu(new Point(5, 5)));
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		assertFalse(find(menu, JMenuItem.class, "Add Parent").isEnabled());
		menu.setVisible(false);
		JButton press = find(fm, JButton.class, "press");
		// The press button stays off until the run reaches the event box, after the third step.
		fm.stepRun();
		assertFalse(press.isEnabled());
		fm.stepRun();
		fm.stepRun();
		assertTrue(press.isEnabled());
		// The click uses up the event and turns the button off again.
		press.doClick();
		assertFalse(press.isEnabled());
		for (int i = 0; i < 6; i++) fm.stepRun();
		// x = 1 + 2 = 3 once the run has passed the press.
		assertEquals("3", fm.getComponent().getAttributeValue("x"));
		// The attribute is also shown as a label in the button panel.
		assertNotNull(find(fm.butp, JLabel.class, "x: 3"));
		assertEquals("Status: Paused", fm.lbStatus.getText());
		fm.runStop();
		assertEquals("Status: Stopped", fm.lbStatus.getText());
	}

	@Test
	public void aComponentRunsWithTheTreeOfItsSavedSystem() throws Exception {
		BerpTreeEditCanvas bulb = canvas("Bulb");
		chain(bulb, "Bulb", "on", EVENT, "Bulb", "lit=1", SR);
		// Bulb exists only as a saved runtime copy, from which the component Bulb:b1 is built.
		BerpFrame.saveRuntimeSystem("Bulb", bulb.tryCloneBehaviorTree("").buildXmlTree());

		BerpTreeNode node = newSystem("House");
		// House's boxes that name Bulb:b1 make the run build a child run for that instance.
		chain(edit(node), "House", "x=1", SR, "Bulb:b1", "on", SR, "Bulb:b1", "lit=1", EVENT, "House", "done=1", SR);
		BerpRunFrame fm = run(node);
		// The component's run node lies under the system's run node, and its title joins the two
		// names with "->".
		BerpDocNode child = (BerpDocNode) node.getChildAt(0).getChildAt(0);
		BerpRunFrame cfm = (BerpRunFrame) child.getBerpFrame();
		assertEquals("R::House->Bulb:b1", cfm.getTitle());
		// Both runs are stepped in turn, ten times each, so each can react to the other.
		for (int i = 0; i < 10; i++) {
			cfm.stepRun();
			fm.stepRun();
		}
		assertEquals("1", cfm.getComponent().getAttributeValue("lit"));
		assertEquals("1", fm.getComponent().getAttributeValue("done"));
	}

	@Test
	public void aComponentWithoutASavedSystemOrThatUsesItsUserStopsTheRunBeforeAnyFrameOpens() throws Exception {
		BerpTreeNode node = newSystem("Shed");
		// Ghost has no saved system, so the run is refused and no run node is added.
		chain(edit(node), "Shed", "x=1", SR, "Ghost:g1", "boo", SR);
		node.openBehaviorTreeRunFrame();
		assertEquals(0, node.getChildCount());

		// Pong's saved tree uses Ping while Ping uses Pong, so Ping's run is refused the same way.
		BerpTreeEditCanvas pong = canvas("Pong");
		chain(pong, "Pong", "y=1", SR, "Ping:p", "x=2", SR);
		BerpFrame.saveRuntimeSystem("Pong", pong.tryCloneBehaviorTree("").buildXmlTree());
		BerpTreeNode ping = newSystem("Ping");
		chain(edit(ping), "Ping", "x=1", SR, "Pong:q", "y=2", SR);
		ping.openBehaviorTreeRunFrame();
		assertEquals(0, ping.getChildCount());
	}

	/** The worker's steps reach the views only through the event thread. */
	@Test
	public void anAutomaticRunStepsOnTheEventThreadUntilPaused() throws Exception {
		BerpTreeNode node = newSystem("Ticker");
		chain(edit(node), "Ticker", "x=1", SR, "Ticker", "y=2", SR);
		BerpRunFrame fm = run(node);
		// This repaint manager records every component of the run frame that is marked for repaint
		// from a thread other than the event thread.
		Vector<Component> offThread = new Vector<Component>();
		RepaintManager rm = RepaintManager.currentManager(fm);
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.isDescendingFrom(c, fm)) offThread.add(c);
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try {
			SwingUtilities.invokeAndWait(() -> fm.startToRun(false));
			// Waits up to 100 × 50 ms, 5 seconds, for the second box to set y.
			for (int i = 0; i < 100 && !"2".equals(fm.getComponent().getAttributeValue("y")); i++) Thread.sleep(50);
			SwingUtilities.invokeAndWait(fm::runPause);
		} finally {
			// The old manager is put back even when the run fails, so other tests are not watched.
			RepaintManager.setCurrentManager(rm);
		}
		assertEquals("2", fm.getComponent().getAttributeValue("y"));
		assertEquals("Status: Paused", fm.lbStatus.getText());
		assertEquals(0, offThread.size());
	}
}
