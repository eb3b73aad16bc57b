/*
 * Tests the Elvin exchange between BERP and component programs, over the router that
 * BerpTestSupport starts. Lamp plays a component: it has its own ElvinClient and unique id, a bre
 * Scheduler over a three-node tree, and records in acks each request BERP sends it. The flow is:
 * the component registers, BERP makes an external system node for its id and answers "Register",
 * the component sends its tree, BERP opens a run frame, and each step BERP sends carries the
 * clicked event, after which the component cycles and sends its runtime state back.
 */
package berp.elvin;

import static berp.BerpTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import berp.BerpTestSupport;
import berp.frame.BerpFrame;
import berp.node.BerpExtraRunTreeNode;

import bre.BTEdge;
import bre.BTNode;
import bre.BehaviorType;
import bre.BerpElvinShell;
import bre.Branching;
import bre.Component;
import bre.Composition;
import bre.CompositionTree;
import bre.Scheduler;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import netp.xml.BuildNode;
import netp.xml.BuildTree;

import org.junit.Test;

public class ElvinExchangeTest {
	/** A component program as Light is one: a lamp that waits for "Off" once it is on. */
	static class Lamp implements BerpElvinShell {
		ElvinClient client = new ElvinClient();
		String id = ElvinFunctions.getUniqueId("Lamp");
		/**
		 * "Register" for a tree request, then the event of each step in order, "" when there was
		 * none.
		 */
		Vector<String> acks = new Vector<String>();
		Scheduler scheduler;

		Lamp(boolean register) {
			// One component LAMP whose states are On and Off.
			Component c = new Component("LAMP", "", new ArrayList<String>(Arrays.asList("On", "Off")), new ArrayList<>());
			// Node ids are dotted paths: On at the root, then a wait for the external event Off,
			// then the state Off.
			BTNode on = new BTNode("0", c, "On", BehaviorType.STATE_REALISATION);
			BTNode wait = new BTNode("0.0", c, "Off", BehaviorType.EXTERNAL_INPUT_EVENT);
			BTNode off = new BTNode("0.0.0", c, "Off", BehaviorType.STATE_REALISATION);
			on.addParentEdge(new BTEdge(on, on, Branching.PARALLEL, Composition.SEQUENTIAL));
			// Each edge is added to both ends, as child edge of its parent and parent edge of its
			// child.
			for (BTNode[] e : new BTNode[][] { { on, wait }, { wait, off } }) {
				BTEdge edge = new BTEdge(e[0], e[1], Branching.PARALLEL, Composition.SEQUENTIAL);
				e[0].addChildEdge(edge);
				e[1].addParentEdge(edge);
			}
			scheduler = new Scheduler(on, new CompositionTree(new ArrayList<Component>(Arrays.asList(c))));
			client.setHost(this);
			// Fails the test at once when no router answers.
			assertTrue(client.setActive());
			// setActive reads the settings file again, which puts back the file's docRoot, so the
			// tests' folder is set again.
			BerpTestSupport.keepDocRoot();
			client.setComponentId(id);
			// With register false BERP never learns of this lamp, as the third test needs.
			if (register) client.sendMessage(ElvinFunctions.createRegisterString("Lamp", id));
		}

		public void receiveMessage(String msg) {
		}

		/**
		 * A TreeNode element whose NodeRuntimeId equals its tree id, with the component name Lamp
		 * and "0" for IsRevert.
		 */
		static BuildNode node(String id, String bhv, BehaviorType tp) {
			BuildNode bn = new BuildNode("TreeNode", id);
			String[][] fields = { { "CompName", "Lamp" }, { "Behavior", bhv }, { "BehaviorType", "" + tp },
					{ "IsRevert", "0" }, { "NodeRuntimeId", id } };
			for (String[] f : fields) bn.addChild(new BuildNode(f[0], f[1]));
			return bn;
		}

		public void sendBehaviorTreeInfo() {
			// BERP asks for the tree by answering the registration, so this call is recorded as
			// "Register".
			acks.add("Register");
			BuildTree bt = ElvinFunctions.createBehaviorTreeFrame(id);
			// downTree and upTree nest the three nodes under TreeInfo.
			bt.appendChild(new BuildNode("TreeInfo", ""));
			bt.downTree();
			bt.appendChild(node("0", "On", BehaviorType.STATE_REALISATION));
			bt.appendChild(node("0.0", "Off", BehaviorType.EXTERNAL_INPUT_EVENT));
			bt.appendChild(node("0.0.0", "Off", BehaviorType.STATE_REALISATION));
			bt.upTree();
			client.sendMessage(bt.toString());
		}

		public void elvinRun() {
			sendRuntimeInfo();
		}

		public void elvinRunOneStep(String event) {
			acks.add(event);
			// An empty event makes a cycle with no external message.
			if (!event.equals("")) scheduler.addExternalMessage(event);
			scheduler.cycle();
			sendRuntimeInfo();
		}

		void sendRuntimeInfo() {
			BuildTree bt = ElvinFunctions.createBehaviorTreeRunTimeInfoFrame(id);
			// The runtime frame carries the composition tree's state and the behavior tree's
			// runtime state.
			bt.appendChild(scheduler.getCTBuildnode());
			bt.appendChild(scheduler.getBTRuntimeBuildnode());
			client.sendMessage(bt.toString());
		}
	}

	static <T> T waitFor(Callable<T> c) throws Exception {
		// Polls up to 500 times, 10 ms apart, about 5 seconds; null or FALSE means not yet, and
		// any other value is returned.
		for (int i = 0; i < 500; i++) {
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void aComponentRegistersSendsItsTreeAndStepsWithTheEventClicked() throws Exception {
		BerpFrame top = BerpTestSupport.start();
		Lamp lamp = new Lamp(true);
		// Registration arrives on the Elvin thread, so the node shows up after some delay.
		BerpExtraRunTreeNode sys = waitFor(() -> top.getExtraSystemById(lamp.id));
		assertEquals("External Systems", sys.getParent().toString());
		// The run frame appears only once the tree has been received.
		berp.frame.BerpExtraRunFrame fm = waitFor(() -> (berp.frame.BerpExtraRunFrame) sys.getBerpFrame());
		assertEquals("ExternalRun::Lamp", fm.getTitle());
		JTextArea info = find(fm, JTextArea.class, null);
		// The text shows the state as "LAMP:..." once the first runtime info has come.
		waitFor(() -> info.getText().contains("LAMP:"));
		assertEquals(5, fm.getCanvas().getObjNum());
		// Two steps reach On and the wait for Off, after which an Off button is offered.
		fm.stepRun();
		fm.stepRun();
		JButton off = waitFor(() -> find(fm, JButton.class, "Off"));
		waitFor(() -> info.getText().contains("LAMP:On"));
		// The click only marks the event; it is sent with the next step.
		off.doClick();
		for (int i = 0; i < 6; i++) fm.stepRun();
		waitFor(() -> info.getText().contains("LAMP:Off"));
		// Eight steps after the tree request: two empty, the one carrying Off, and five empty.
		assertEquals(Arrays.asList("Register", "", "", "Off", "", "", "", "", ""), lamp.acks);
	}

	@Test
	public void dockControlPanelFloatsAndDocksTheControlsOfAnExternalSystemsRun() throws Exception {
		BerpFrame top = BerpTestSupport.start();
		Lamp lamp = new Lamp(true);
		BerpExtraRunTreeNode sys = waitFor(() -> top.getExtraSystemById(lamp.id));
		berp.frame.BerpExtraRunFrame fm = waitFor(() -> (berp.frame.BerpExtraRunFrame) sys.getBerpFrame());
		waitFor(fm::getCanvas);
		SwingUtilities.invokeAndWait(sys::openBehaviorTreeFrame);
		JButton step = find(fm, JButton.class, "Step");
		netp.canvas.NetpCanvas cvs = fm.getCanvas();
		// A right press near the canvas's lower right corner opens its popup, read back as the
		// first element of the selected menu path.
		cvs.dispatchEvent(new MouseEvent(cvs, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				cvs.getWidth() - 5, cvs.getHeight() - 5, 1, true, MouseEvent.BUTTON3));
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		JCheckBoxMenuItem dock = find(menu, JCheckBoxMenuItem.class, "Dock Control Panel");
		// Undocking moves the Step button into a separate internal frame with the run frame's
		// title.
		dock.doClick();
		JInternalFrame controls = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, step);
		assertTrue(controls != fm && controls.isVisible());
		assertEquals("ExternalRun::Lamp", controls.getTitle());
		// Docking again brings the button back into the run frame and hides the floating frame.
		dock.doClick();
		menu.setVisible(false);
		assertEquals(fm, SwingUtilities.getAncestorOfClass(JInternalFrame.class, step));
		assertTrue(!controls.isVisible());
	}

	@Test
	public void aComponentHearsOnlyTheControllersMessagesForItsOwnId() throws Exception {
		BerpTestSupport.start();
		Lamp lamp = new Lamp(false);
		// A second server in this process sends acks; only the one addressed to lamp.id reaches
		// the lamp, and setIdle stops that server.
		ElvinServer server = new ElvinServer();
		assertTrue(server.setActive());
		server.sendAck("Lamp_other", "Register");
		server.sendAck(lamp.id, "Register");
		waitFor(() -> lamp.acks.isEmpty() ? null : lamp.acks);
		server.setIdle();
		assertEquals(Arrays.asList("Register"), lamp.acks);
	}

	@Test
	public void messagesOfAnotherDocumentOrFromAnUnregisteredComponentAreIgnored() throws Exception {
		BerpFrame top = BerpTestSupport.start();
		ElvinServer server = new ElvinServer();
		// A root element other than BERP's message document is ignored, so no system is
		// registered.
		server.parseMessage("<Other><Cmd>Register</Cmd><CommponentName>X</CommponentName><CommponentId>X_1</CommponentId></Other>");
		assertNull(top.getExtraSystemById("X_1"));
		// Runtime info from an id that never registered is ignored and creates no system.
		BuildTree bt = ElvinFunctions.createBehaviorTreeRunTimeInfoFrame("X_2");
		server.parseMessage(bt.toString());
		assertNull(top.getExtraSystemById("X_2"));
	}
}
