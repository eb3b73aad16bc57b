/*
 * Tests the runtime scheduler on behavior trees built by hand from BTNode and BTEdge, and tests
 * its ExpressionParser on its own. Each test runs a fixed number of Scheduler cycles, sometimes
 * feeding external messages in between, then checks component states and attributes or the XML
 * runtime report. The com field holds the component last made by component(), and scheduler(),
 * parser() and most assertions use it, so a test must make its component before calling them.
 */
package bre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import netp.xml.BuildTree;
import netp.xml.ParseNode;
import netp.xml.ParseTree;

import org.junit.Test;

public class SchedulerTest {
	Component com;

	Component component(String name, String... states) {
		ArrayList<Attribute> atts = new ArrayList<Attribute>();
		// Every component starts with x, p and q at "0", which is why an attribute that no branch
		// assigns still reads "0".
		for (String n : new String[] { "x", "p", "q" }) {
			Attribute a = new Attribute();
			a.name = n;
			a.value = "0";
			atts.add(a);
		}
		com = new Component(name, "", new ArrayList<String>(Arrays.asList(states)), atts);
		return com;
	}

	static BTNode child(Component c, BTNode par, String id, String bhv, BehaviorType tp, Branching br) {
		BTNode nd = new BTNode(id, c, bhv, tp);
		// Each edge made here has sequential composition; only the branching varies, and it is
		// parallel unless a caller passes another.
		BTEdge e = new BTEdge(par, nd, br, Composition.SEQUENTIAL);
		par.addChildEdge(e);
		nd.addParentEdge(e);
		return nd;
	}

	static BTNode child(BTNode par, String id, String bhv, BehaviorType tp, Branching br) {
		return child(par.getComponent(), par, id, bhv, tp, br);
	}

	static BTNode child(BTNode par, String id, String bhv, BehaviorType tp) {
		return child(par, id, bhv, tp, Branching.PARALLEL);
	}

	static BTNode root(Component c, String bhv) {
		BTNode nd = new BTNode("0", c, bhv, BehaviorType.STATE_REALISATION);
		// The root's parent edge points from the root to itself, so the root has a parent edge
		// like every other node.
		nd.addParentEdge(new BTEdge(nd, nd, Branching.PARALLEL, Composition.SEQUENTIAL));
		return nd;
	}

	Scheduler scheduler(BTNode root) {
		// Only com goes into the composition tree, so a tree with two components builds its
		// Scheduler directly.
		return new Scheduler(root, new CompositionTree(new ArrayList<Component>(Arrays.asList(com))));
	}

	ExpressionParser parser(String... states) {
		CompositionTree ct = new CompositionTree(new ArrayList<Component>(Arrays.asList(component("C", states))));
		// The Scheduler has a null root and is made only so the parser has one.
		return new ExpressionParser(new Scheduler(null, ct), ct);
	}

	static void cycles(Scheduler s, int n) {
		for (int i = 0; i < n; i++) s.cycle();
	}

	/** Light's tree, node for node and edge for edge as Light's constructor builds it. */
	Scheduler light() {
		BTNode n0 = root(component("LIGHT", "On", "Off"), "On");
		BTNode n1 = child(n0, "0.0", "Off", BehaviorType.EXTERNAL_INPUT_EVENT);
		BTNode n2 = child(n1, "0.0.0", "Off", BehaviorType.STATE_REALISATION);
		BTNode n3 = child(n2, "0.0.0.0", "On", BehaviorType.EXTERNAL_INPUT_EVENT);
		// The reversion edge leads from the last node back to the root, so the light can switch on
		// and off again.
		n3.addChildEdge(new BTEdge(n3, n0, SpecialEdge.REVERSION));
		return scheduler(n0);
	}

	static ParseNode report(Scheduler s, String list) {
		BuildTree bt = new BuildTree("Berp");
		bt.appendChild(s.getBTRuntimeBuildnode());
		bt.appendChild(s.getCTBuildnode());
		ParseTree pt = new ParseTree();
		pt.parse(bt.toString());
		// "Component" is looked up under the CT section and any other list under the BT section;
		// for example report(s, "WaitEvents") returns BT's WaitEvents node.
		return pt.getRoot().findFirstChild(list.equals("Component") ? "CT" : "BT").findFirstChild(list);
	}

	@Test
	public void lightGoesOnOffAndOnAgainThroughItsReversion() {
		Scheduler s = light();
		cycles(s, 3);
		assertEquals("On", com.getState());
		s.addExternalMessage("Off");
		// The Off message passes 0.0, then 0.0.0 sets the state to Off; the next ten cycles run On
		// through the reversion back to the root.
		cycles(s, 7);
		assertEquals("Off", com.getState());
		s.addExternalMessage("On");
		cycles(s, 10);
		assertEquals("On", com.getState());
		s.addExternalMessage("Off");
		cycles(s, 7);
		assertEquals("Off", com.getState());
	}

	@Test
	public void runtimeReportListsTheWaitingEventAndEachNodeList() {
		Scheduler s = light();
		cycles(s, 2);
		assertEquals("Off", report(s, "WaitEvents").getChildValue("Event"));
		// Two cycles in, node 0.0 is blocked waiting for Off and no node is ready.
		assertEquals("0.0", report(s, "BlockedNodes").getChildValue("node"));
		assertEquals(0, report(s, "ReadyNodes").getChildNum());
		s.addExternalMessage("Off");
		cycles(s, 2);
		assertEquals("0.0", report(s, "RunningNodes").getChildValue("node"));
		assertEquals(0, report(s, "WaitEvents").getChildNum());
		s.cycle();
		// One cycle after running, 0.0 exits and its child 0.0.0 becomes new, while the state is
		// still On.
		assertEquals("0.0", report(s, "ExitNodes").getChildValue("node"));
		assertEquals("0.0.0", report(s, "NewNodes").getChildValue("node"));
		ParseNode ct = report(s, "Component");
		assertEquals("LIGHT", ct.getChildValue("Name"));
		assertEquals("On", ct.getChildValue("State"));
		assertEquals("0", ct.findFirstChild("Attribute").getChildValue("x"));
	}

	@Test
	public void anInternalEventQueuedDuringACycleReleasesItsWaitingNode() {
		BTNode r = root(component("C", "done"), "start");
		// 0.0 and 0.1 are parallel children, so the signal sent by 0.0 releases 0.1, which sets
		// the state to done.
		child(r, "0.0", "sig(1);", BehaviorType.INTERNAL_OUTPUT_EVENT);
		BTNode wait = child(r, "0.1", "sig", BehaviorType.INTERNAL_INPUT_EVENT);
		child(wait, "0.1.0", "done", BehaviorType.STATE_REALISATION);
		Scheduler s = scheduler(r);
		cycles(s, 12);
		assertEquals("done", com.getState());
	}

	@Test
	public void assignmentsEvaluateArithmeticAsDoubleText() {
		ExpressionParser p = parser();
		// A plain literal is stored as given ("1"), while arithmetic gives double text; 2*3+1
		// gives 7.0, not 8, and 10-4-3 and 8/2/2 give 3.0 and 2.0, so operators of equal rank
		// apply from left to right.
		String[][] cases = { { "x:=1", "1" }, { "x:=x+2", "3.0" }, { "p:=7/2", "3.5" }, { "q:=10-4", "6.0" },
				{ "x:=2*3+1", "7.0" }, { "p:=10-4-3", "3.0" }, { "q:=8/2/2", "2.0" } };
		for (String[] c : cases) {
			p.parse(new BTNode("0", com, c[0], BehaviorType.STATE_REALISATION));
			// The first character of the case is the assigned attribute's name, and the whole case
			// is the failure message.
			assertEquals(c[0], c[1], com.getAttribute(c[0].substring(0, 1)));
		}
	}

	@Test
	public void anEventValueIsBoundAndCarriedOnToAnotherComponentsSelection() {
		Component door = component("DOOR");
		Component alarm = component("ALARM", "loud");
		BTNode r = root(door, "x:=0");
		child(child(r, "0.0", "open(x);", BehaviorType.EXTERNAL_INPUT_EVENT), "0.0.0", "ring(x)", BehaviorType.INTERNAL_OUTPUT_EVENT);
		// The ring node belongs to alarm yet hangs under door's root, so an event reaches a
		// selection on another component.
		BTNode ring = child(alarm, r, "0.1", "ring(p)", BehaviorType.INTERNAL_INPUT_EVENT, Branching.PARALLEL);
		BTNode loud = child(child(ring, "0.1.0", "p>40", BehaviorType.SELECTION), "0.1.0.0", "loud", BehaviorType.STATE_REALISATION);
		child(loud, "0.1.0.0.0", "rang();", BehaviorType.INTERNAL_OUTPUT_EVENT);
		Scheduler s = new Scheduler(r, new CompositionTree(new ArrayList<Component>(Arrays.asList(door, alarm))));
		cycles(s, 4);
		s.addExternalMessage("open(42)");
		// open(42) binds door's x to 42, and ring(x) carries it into alarm's p, so p>40 holds and
		// alarm becomes loud.
		cycles(s, 24);
		assertEquals("42", door.getAttribute("x"));
		assertEquals("42", alarm.getAttribute("p"));
		assertEquals("loud", alarm.getState());
		assertNull(report(s, "RunningNodes").getChildValue("node"));
	}

	@Test
	public void selectionsCompareAttributesOrMatchTheState() {
		ExpressionParser p = parser("Open");
		com.setAttribute("x", "3");
		assertEquals(1, p.parse(new BTNode("0", com, "x>2", BehaviorType.SELECTION)));
		assertEquals(0, p.parse(new BTNode("0", com, "x<=2", BehaviorType.GUARD)));
		assertEquals(1, p.parse(new BTNode("0", com, "x>=3", BehaviorType.SELECTION)));
		assertEquals(1, p.parse(new BTNode("0", com, "x=3", BehaviorType.SELECTION)));
		// A state name as a selection gives 0 before any state is set, 1 once the state is Open,
		// and "Shut" gives -1 while the state is Open.
		assertEquals(0, p.parse(new BTNode("0", com, "Open", BehaviorType.SELECTION)));
		com.setState("Open");
		assertEquals(1, p.parse(new BTNode("0", com, "Open", BehaviorType.SELECTION)));
		assertEquals(-1, p.parse(new BTNode("0", com, "Shut", BehaviorType.SELECTION)));
	}

	/** With x:=9 the message comes while the selection x>5 is the running node. */
	@Test
	public void elseRunsOnlyWhenNoSiblingSelectionIsReadyOrRunning() {
		String[][] cases = { { "x:=1", "5", "small" }, { "x:=9", "3", "big" } };
		for (String[] c : cases) {
			BTNode r = root(component("C", "big", "small"), c[0]);
			child(child(r, "0.0", "x>5", BehaviorType.SELECTION), "0.0.0", "big", BehaviorType.STATE_REALISATION);
			child(child(r, "0.1", "ELSE", BehaviorType.SELECTION), "0.1.0", "small", BehaviorType.STATE_REALISATION);
			Scheduler s = scheduler(r);
			// c[1] is the number of cycles before the message: 5 for x:=1, so ELSE is taken, and 3
			// for x:=9, so big results.
			cycles(s, Integer.parseInt(c[1]));
			s.addExternalMessage("tick");
			cycles(s, 10);
			assertEquals(c[0], c[2], com.getState());
		}
	}

	@Test
	public void alternateBranchingDropsTheSiblingsOfTheBranchTaken() {
		BTNode r = root(component("C"), "go");
		child(r, "0.0", "p:=1", BehaviorType.STATE_REALISATION, Branching.ALTERNATE);
		child(r, "0.1", "q:=1", BehaviorType.STATE_REALISATION, Branching.ALTERNATE);
		cycles(scheduler(r), 10);
		assertEquals("1", com.getAttribute("p"));
		// Both children are alternate, so once the p branch is taken the q branch is dropped and q
		// keeps its initial "0".
		assertEquals("0", com.getAttribute("q"));
	}

	@Test
	public void messagesOfOneCycleReleaseAWaitingNodeOnceAndOneAlternateBranch() {
		BTNode r = root(component("C"), "go");
		child(child(r, "0.0", "a", BehaviorType.EXTERNAL_INPUT_EVENT, Branching.ALTERNATE), "0.0.0", "p:=p+1", BehaviorType.STATE_REALISATION);
		child(child(r, "0.1", "b", BehaviorType.EXTERNAL_INPUT_EVENT, Branching.ALTERNATE), "0.1.0", "q:=1", BehaviorType.STATE_REALISATION);
		Scheduler s = scheduler(r);
		cycles(s, 3);
		s.addExternalMessage("a");
		s.addExternalMessage("a");
		s.addExternalMessage("b");
		cycles(s, 12);
		// Two a messages in one cycle release 0.0 once, so p goes from 0 to 1.0, and b's alternate
		// branch is dropped.
		assertEquals("1.0", com.getAttribute("p"));
		assertEquals("0", com.getAttribute("q"));
	}

	@Test
	public void aBranchKillEdgeRemovesTheBlockedBranch() {
		BTNode r = root(component("C", "late"), "go");
		BTNode wait = child(r, "0.0", "wait", BehaviorType.EXTERNAL_INPUT_EVENT);
		child(wait, "0.0.0", "late", BehaviorType.STATE_REALISATION);
		BTNode kill = child(r, "0.1", "x:=5", BehaviorType.STATE_REALISATION);
		kill.addChildEdge(new BTEdge(kill, wait, SpecialEdge.BRANCHKILL));
		Scheduler s = scheduler(r);
		cycles(s, 4);
		assertEquals("5", com.getAttribute("x"));
		// The BRANCHKILL edge from 0.1 removes the blocked wait branch, so no node is blocked any
		// more.
		assertEquals(0, report(s, "BlockedNodes").getChildNum());
		s.addExternalMessage("wait");
		cycles(s, 6);
		assertNull(report(s, "RunningNodes").getChildValue("node"));
		// A later wait message finds no node to release, so late never runs and the state stays
		// empty.
		assertEquals("", com.getState());
	}
}
