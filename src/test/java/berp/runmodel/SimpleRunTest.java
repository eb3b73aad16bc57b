/*
 * Tests the run model of a single system S, in which the shared tree, component and run fields are
 * wired together only by start(), so every test that steps the run must build its nodes first.
 * node and chain add nodes to the tree, and start joins the three objects in order and begins the
 * run. steps and status then drive the run and read a node's state by its runtime id. The last two
 * tests call the component's formula and condition checks directly, with no tree.
 */
package berp.runmodel;

import static berp.BerpTestSupport.dialogDuring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import berp.BerpTestSupport;
import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;

import org.junit.Test;

public class SimpleRunTest {
	BerpBehaviorTree tree = new BerpBehaviorTree("S");
	BerpSimpleComponent com = new BerpSimpleComponent("S");
	BerpSimpleSystemRun run = new BerpSimpleSystemRun();

	/** A node of system S under par, or the root when par is null. */
	BerpBehaviorTreeNode node(BerpBehaviorTreeNode par, String bhv, int type) {
		BerpBehaviorTreeNode nd = new BerpBehaviorTreeNode();
		nd.setNode("S", bhv, type);
		if (par == null) tree.setRootNode(nd);
		else {
			par.addChild(nd);
			nd.setParent(par);
		}
		return nd;
	}

	/** A chain of nodes of system S given as behavior and type, each the child of the one before. */
	BerpSimpleSystemRun chain(Object... spec) {
		BerpBehaviorTreeNode last = null;
		// spec holds behavior and type pairs, so chain("x=1", 0, "x>1", 1, "a=1", 0) makes root
		// x=1, its child x>1 of type 1 and grandchild a=1; a spec of odd length fails with an
		// ArrayIndexOutOfBoundsException on the missing type.
		for (int i = 0; i < spec.length; i += 2) last = node(last, (String) spec[i], (Integer) spec[i + 1]);
		return start();
	}

	BerpSimpleSystemRun start() {
		// Joined as BerpTreeNode.openBehaviorTreeRunFrame and BerpRunFrame.initRunPane join them.
		tree.getRoot().setRunTimeNodeId("0", true);
		tree.prepareToRun();
		com.setSystem(true);
		com.init();
		run.setIsSystem();
		run.setComponent(com);
		run.setData(tree);
		run.initData();
		run.startRun();
		return run;
	}

	void steps(int n) {
		for (int i = 0; i < n; i++) run.stepRun();
	}

	int status(String id) {
		return tree.getNodeByRuntimeId(id).getRunTimeStatus();
	}

	@Test
	public void aFailingConditionEndsItsBranch() {
		chain("x=1", 0, "x>1", 1, "a=1", 0);
		// x=1 leaves x>1 false, so after eight steps the condition is idle and a was never
		// assigned.
		steps(8);
		assertEquals(BerpBehaviorTreeNode.RT_IDLE, status("0.0"));
		assertEquals("", com.getAttributeValue("a"));
	}

	/** Beside the guard waits an input node, which a failed guard does not take in its place. */
	@Test
	public void aGuardWaitsUntilItHolds() {
		BerpBehaviorTreeNode root = node(null, "x=1", 0);
		node(node(root, "x>1", 3), "b=1", 0);
		node(root, "v", 4);
		start();
		steps(8);
		assertEquals(BerpBehaviorTreeNode.RT_READY, status("0.0"));
		// While the guard still fails, a further step reports false; setting x to 2 then lets the
		// guard pass and b be assigned.
		assertFalse(run.stepRun());
		com.setAtt("x", "2");
		steps(4);
		assertEquals("1", com.getAttributeValue("b"));
	}

	@Test
	public void anInputEventStoresItsValueForTheNextNodes() {
		chain("x=1", 0, "v", 4, "w=v+1", 0);
		steps(3);
		BerpRuntimeEvent e = new BerpRuntimeEvent("v");
		e.setIsInputEvent();
		e.setValue("5");
		// The input event v carries 5 into the node waiting on v, so w=v+1 later gives 6.
		run.recInputEvent(e);
		steps(4);
		assertEquals("5", com.getAttributeValue("v"));
		assertEquals("6", com.getAttributeValue("w"));
	}

	@Test
	public void aTimerKeepsItsNodeRunningUntilTheDelayEnds() throws Exception {
		chain("$timer=300", 0, "a=1", 0);
		steps(3);
		// Three steps in, the root is still running its 300 ms timer; the 350 ms sleep outlasts
		// it.
		assertEquals(BerpBehaviorTreeNode.RT_RUNNING, status("0"));
		Thread.sleep(350);
		steps(2);
		assertEquals("1", com.getAttributeValue("a"));
	}

	@Test
	public void aFormulaIsEvaluatedAndOneThatCantBeShowsTheError() throws Exception {
		BerpTestSupport.start();
		com.init();
		com.setAtt("x", "4");
		com.setAtt("y", "x*3-2");
		// With x at 4, x*3-2 gives 4*3-2 = 10.
		assertEquals("10", com.getAttributeValue("y"));
		assertEquals("Not be able to process the expression.", dialogDuring(() -> {
			com.setAtt("z", "q+1");
			return null;
		}));
		// q has no value, so z is left empty after the error dialog.
		assertEquals("", com.getAttributeValue("z"));
	}

	@Test
	public void conditionsCompareNumbersAndOnlyTestStringsForEquality() {
		com.init();
		com.setAtt("x", "5");
		com.setAtt("y", "4");
		com.setAtt("s", "open");
		assertTrue(com.checkAtt("x>=y+1"));
		assertFalse(com.checkAtt("x<y"));
		assertTrue(com.checkAtt("x!=y"));
		assertTrue(com.checkAtt("s==open"));
		assertFalse(com.checkAtt("s!=open"));
		// Strings only support == and !=, so s>open is false.
		assertFalse(com.checkAtt("s>open"));
	}
}
