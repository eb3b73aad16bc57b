/*
 * Runs a light as a behaviour tree. The constructor builds a one-component composition tree with
 * states On and Off, a four-node tree that alternates between them, and a Scheduler over it. It
 * then registers with an Elvin client and enters a console loop that cycles the scheduler and
 * queues typed lines as external events. The client is served through the BerpElvinShell methods:
 * sendBehaviorTreeInfo publishes a fixed description of the tree, and elvinRun and elvinRunOneStep
 * publish runtime snapshots taken from the scheduler. strId is set during registration and goes
 * into every frame sent afterwards, so initElvinClient must run before any send.
 */
package bre.components;

import berp.elvin.ElvinClient;
import berp.elvin.ElvinFunctions;

import bre.Attribute;
import bre.BTEdge;
import bre.BTNode;
import bre.BehaviorType;
import bre.BerpElvinShell;
import bre.Branching;
import bre.Component;
import bre.ComponentShell;
import bre.Composition;
import bre.CompositionTree;
import bre.Scheduler;
import bre.SpecialEdge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import netp.xml.BuildNode;
import netp.xml.BuildTree;

class Light  implements BerpElvinShell{

    /**
     * Built in the constructor and used by both the console loop and the Elvin step callback, each
     * of which calls cycle on it.
     */
    public Scheduler scheduler;
    ElvinClient elvClient;
    public static String strName = "Light";
    /**
     * Unique id from ElvinFunctions.getUniqueId; it stays null until initElvinClient runs.
     */
    String strId;

    public Light() {
        ArrayList<String> states = new ArrayList<String>();
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();

        states.clear();
        states.add(new String("On"));
        states.add(new String("Off"));
        attributes.clear();
        // The behaviour nodes below name the states On and Off by string, so they must match this
        // list.
        Component light = new Component(new String("LIGHT"),
                                        new String(""),
                                        states, attributes);
        ArrayList<Component> components = new ArrayList<Component>();
        // The shell is the window whose stateRealization shows the on or off image.
        ComponentShell ltShell = new LightShell();
        light.setShell(ltShell);
        components.add(light);
        CompositionTree ct = new CompositionTree(components);
        //Creating Behavior nodes.
        ArrayList<BTNode> nodes = new ArrayList<BTNode>();
				//0
        nodes.add(new BTNode(new String("0"), light, new String("On"),
                             BehaviorType.STATE_REALISATION));
				//1
        nodes.add(new BTNode(new String("0.0"), light, new String("Off"),
                             BehaviorType.EXTERNAL_INPUT_EVENT));
        //2
				nodes.add(new BTNode(new String("0.0.0"), light, new String("Off"),
                             BehaviorType.STATE_REALISATION));
        //3
				nodes.add(new BTNode(new String("0.0.0.0"), light, new String("On"),
                             BehaviorType.EXTERNAL_INPUT_EVENT));

        //Creating Behavior Edges.
        ArrayList<BTEdge> edges = new ArrayList<BTEdge>();
        // Edges are read back by list position below, so their order matters: the three sequential
        // edges chain nodes 0 to 3 in turn, and the fourth links node 3 back to node 0.
        edges.add(new BTEdge(nodes.get(0), nodes.get(1),
                             Branching.PARALLEL, Composition.SEQUENTIAL));
				edges.add(new BTEdge(nodes.get(1), nodes.get(2),
                             Branching.PARALLEL, Composition.SEQUENTIAL));
				edges.add(new BTEdge(nodes.get(2), nodes.get(3),
                             Branching.PARALLEL, Composition.SEQUENTIAL));
				// The reversion returns from the On event node to the first On node, so the tree
				// loops through On, Off event, Off, On event indefinitely.
				edges.add(new BTEdge(nodes.get(3), nodes.get(0), SpecialEdge.REVERSION));
        //Setting nodes parent and child.
        nodes.get(0).addParentEdge(new BTEdge(nodes.get(0), nodes.get(0),
                             Branching.PARALLEL, Composition.SEQUENTIAL));
        // The root, node 0, takes a parent edge from itself to itself, as added above; every other
        // node takes the edge above it as parent and the edge below it as child.
        nodes.get(0).addChildEdge(edges.get(0));

        nodes.get(1).addParentEdge(edges.get(0));
        nodes.get(1).addChildEdge(edges.get(1));

				nodes.get(2).addParentEdge(edges.get(1));
        nodes.get(2).addChildEdge(edges.get(2));

				nodes.get(3).addParentEdge(edges.get(2));
        // Node 3's only child edge is the reversion edge, not a sequential one.
        nodes.get(3).addChildEdge(edges.get(3));


        //Hand Crafting Behavior Tree.
        scheduler = new Scheduler(nodes.get(0), ct);
        String input = new String("");

        // Standard input supplies the external event names while the loop runs.
        InputStreamReader inputStreamReader =
                new InputStreamReader(System.in);

        BufferedReader stdin =
                new BufferedReader(inputStreamReader);

        // The client must be registered before the loop, because the loop below runs until the
        // console input ends.
        initElvinClient();
        // This constructor returns only when the console input ends; BERP's steps go on through
        // the client. Each pass prints debug state and runs one scheduler cycle. It then blocks for
        // a console line. Non-empty lines are queued as external events for the next cycle.
        while(true){
            scheduler.debugCT();
            scheduler.debug();
            scheduler.cycle();
            try{
                input = stdin.readLine();
            }catch(IOException e){}
            if(input == null)
                break;
            // A line with only Enter queues nothing, so the next pass just runs another cycle.
            if(!input.equals("")){
                scheduler.addExternalMessage(input);
            }
        }

    }

    public static void main(String args[]) {
        // main stays inside the constructor until console input ends.
        Light light = new Light();
    }

    /**
     * Makes this object the client's host, activates the client, then announces the component
     * under a fresh unique id.
     */
    void initElvinClient() {

        elvClient = new ElvinClient();
        elvClient.setHost(this);

        // If activation fails, the whole JVM exits with status 0 before strId is ever set.
        if(!elvClient.setActive()) {

            System.out.println("Failed to active elvin client ");
            System.exit(0);
        }

        // The same id is given to the client and placed in the registration string.
        strId = ElvinFunctions.getUniqueId(strName);
        elvClient.setComponentId(strId);

        String strRegString = ElvinFunctions.createRegisterString(strName, strId);

        elvClient.sendMessage(strRegString);

    }

    /**
     * Builds one TreeNode element with children CompName, Behavior, BehaviorType in the enum's
     * string form, IsRevert as 1 or 0, and NodeRuntimeId repeating nodeId. For example ("0.0",
     * "Light", "Off", EXTERNAL_INPUT_EVENT, false) yields TreeNode 0.0 with IsRevert 0.
     */
    BuildNode createNodeInfo(String nodeId, String comName, String strBehavior, BehaviorType tp, boolean isRev) {

        BuildNode bn = new BuildNode("TreeNode", nodeId);
        BuildNode bn1 = new BuildNode("CompName", comName);
        BuildNode bn2 = new BuildNode("Behavior", strBehavior);
        BuildNode bn3 = new BuildNode("BehaviorType", "" + tp);

        bn.addChild(bn1);
        bn.addChild(bn2);
        bn.addChild(bn3);

        BuildNode bn4;
        if (isRev)
            {
                bn4 = new BuildNode("IsRevert", "1");
            }
        else
            {
                bn4 = new BuildNode("IsRevert", "0");
            }

        bn.addChild(bn4);

        BuildNode bn5 = new BuildNode("NodeRuntimeId", nodeId);
        bn.addChild(bn5);

        return bn;

    }

    @Override
    public void sendBehaviorTreeInfo() {

        // Describes the loop the constructor builds, but as a flat list in which the reversion is
        // a fifth node, 0.0.0.0.0, repeating On with IsRevert 1 rather than an edge. These entries
        // are written separately from the constructor's nodes, so a change there needs the same
        // change here.
        BuildTree bt = ElvinFunctions.createBehaviorTreeFrame(strId);

        BuildNode bn = new BuildNode("TreeInfo", "");
        bt.appendChild(bn);

        // downTree and upTree bracket the node appends that follow TreeInfo and have to stay
        // paired.
        bt.downTree();

        bn = createNodeInfo("0", "Light", "On",  BehaviorType.STATE_REALISATION, false);
        bt.appendChild(bn);

        bn = createNodeInfo("0.0", "Light", "Off",  BehaviorType.EXTERNAL_INPUT_EVENT, false);
        bt.appendChild(bn);

				bn = createNodeInfo("0.0.0", "Light", "Off",  BehaviorType.STATE_REALISATION, false);
        bt.appendChild(bn);

				bn = createNodeInfo("0.0.0.0", "Light", "On",  BehaviorType.EXTERNAL_INPUT_EVENT, false);
        bt.appendChild(bn);

        bn = createNodeInfo("0.0.0.0.0", "Light", "On",  BehaviorType.STATE_REALISATION, true);
        bt.appendChild(bn);

        bt.upTree();

        elvClient.sendMessage(bt.toString());

    }

    @Override
    public void elvinRun() {
        // A run request only reports the current runtime snapshot; it does not cycle the
        // scheduler.
        sendRuntimeInfo();
    }

    @Override
    public void elvinRunOneStep(String externalMessage){
        // An empty message runs a cycle with no new event; a null message throws at equals.
        if(!externalMessage.equals("")){
            scheduler.addExternalMessage(externalMessage);
        }
        
        scheduler.cycle();
        sendRuntimeInfo();
    }

    void sendRuntimeInfo() {

        // The frame carries the composition tree snapshot followed by the behaviour tree runtime
        // snapshot, both taken from the scheduler at send time.
        BuildTree bt = ElvinFunctions.createBehaviorTreeRunTimeInfoFrame(strId);

        BuildNode bn = scheduler.getCTBuildnode();
        bt.appendChild(bn);

        bn = scheduler.getBTRuntimeBuildnode();
        bt.appendChild(bn);

        elvClient.sendMessage(bt.toString());
    }

    @Override
    public void receiveMessage(String msg) {

        // Each incoming message opens a modal dialog, which blocks the calling thread until it is
        // dismissed.
        JOptionPane.showMessageDialog(null, msg);
    }
}
