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

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

public class RunFrameTest {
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
		chain(edit(node), "Counter", "x=1", SR, "Counter", "press", EVENT, "Counter", "x=x+2", SR, "Counter", "x>2", COND);
		BerpRunFrame fm = run(node);
		assertEquals("R::Counter", fm.getTitle());
		JButton press = find(fm, JButton.class, "press");
		fm.stepRun();
		assertFalse(press.isEnabled());
		fm.stepRun();
		fm.stepRun();
		assertTrue(press.isEnabled());
		press.doClick();
		assertFalse(press.isEnabled());
		for (int i = 0; i < 6; i++) fm.stepRun();
		assertEquals("3", fm.getComponent().getAttributeValue("x"));
		assertNotNull(find(fm.butp, JLabel.class, "x: 3"));
		assertEquals("Status: Paused", fm.lbStatus.getText());
		fm.runStop();
		assertEquals("Status: Stopped", fm.lbStatus.getText());
	}

	@Test
	public void aComponentRunsWithTheTreeOfItsSavedSystem() throws Exception {
		BerpTreeEditCanvas bulb = canvas("Bulb");
		chain(bulb, "Bulb", "on", EVENT, "Bulb", "lit=1", SR);
		BerpFrame.saveRuntimeSystem("Bulb", bulb.tryCloneBehaviorTree("").buildXmlTree());

		BerpTreeNode node = newSystem("House");
		chain(edit(node), "House", "x=1", SR, "Bulb:b1", "on", SR, "Bulb:b1", "lit=1", EVENT, "House", "done=1", SR);
		BerpRunFrame fm = run(node);
		BerpDocNode child = (BerpDocNode) node.getChildAt(0).getChildAt(0);
		BerpRunFrame cfm = (BerpRunFrame) child.getBerpFrame();
		assertEquals("R::House->Bulb:b1", cfm.getTitle());
		for (int i = 0; i < 10; i++) {
			cfm.stepRun();
			fm.stepRun();
		}
		assertEquals("1", cfm.getComponent().getAttributeValue("lit"));
		assertEquals("1", fm.getComponent().getAttributeValue("done"));
	}

	@Test
	public void aComponentWithoutASavedSystemStopsTheRunBeforeAnyFrameOpens() throws Exception {
		BerpTreeNode node = newSystem("Shed");
		chain(edit(node), "Shed", "x=1", SR, "Ghost:g1", "boo", SR);
		node.openBehaviorTreeRunFrame();
		assertEquals(0, node.getChildCount());
	}
}
