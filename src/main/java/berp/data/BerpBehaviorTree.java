package berp.data;

import berp.frame.BerpFrame;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netp.canvas.NetpCanvasObjectParser;
import netp.xml.BuildNode;
import netp.xml.BuildTree;
import netp.xml.ParseNode;
import netp.xml.ParseTree;

@SuppressWarnings("rawtypes")
public class BerpBehaviorTree extends BerpAbsData
{
    String m_systemcomponent;

    BerpBehaviorTreeNode m_root;

    Hashtable r_hNodes;  /// used to locate realtime nodes for the tree
    Hashtable r_hCompTrees;

    String r_Name;


    /**
     * Collects each distinct system name once, in pre-order.
     */
    void addComponentName(Vector v, BerpBehaviorTreeNode nd)
    {
      String comName = nd.getSysName();
      if (v.contains(comName) == false) v.add(comName);

      int s = nd.getChildrenNum();
      for(int i=0; i<s; i++)
      {
        BerpBehaviorTreeNode chd = nd.getChildNode(i);
        addComponentName(v, chd);
      }
    }

    public Vector getComponentList()
    {
      Vector v = new Vector();
      if (m_root == null) return v;
      addComponentName(v, m_root);
      return v;
    }

    void addNode(Vector v, BerpBehaviorTreeNode nd)
    {
      v.add(nd);
      int s = nd.getChildrenNum();
      for(int i=0; i<s; i++)
      {
        BerpBehaviorTreeNode chd = nd.getChildNode(i);
        addNode(v, chd);
      }
    }

    public Vector getAllNodes()
    {
      Vector v = new Vector();
      if (m_root == null) return v;
      addNode(v, m_root);
      return v;
    }

  public BerpBehaviorTree(String id)
  {
    m_systemcomponent = id;
    r_Name = null;
  }

  public void setRootNode(BerpBehaviorTreeNode nd)
  {
    m_root = nd;
  }

  public BerpBehaviorTreeNode getRoot() { return m_root; }

  public String toString()
  {
    return m_systemcomponent;
  }
  public String getDesc()
  {
    return "Behaviour Tree: ";
  }

  public void setRunName(String s)
  {
    r_Name = s;
  }

  public String getName()
  {
    if (r_Name == null) return "Behavior Tree";
    else return r_Name;
  }

  public String getSystemName() { return m_systemcomponent; }

  public String getToolTips()
  {
    return null;
  }

  /**
   * Clean up all the structures and fill in with realtime nodes for the simulator.
   */
  public void prepareToRun()
  {
    clearChild();
    r_hNodes = new Hashtable();

    // This flattens the whole tree, pre-order, into this tree's own child list, which the later
    // lookups scan. Runtime ids must already be set, as setRunTimeNodeId on the root does,
    // because Hashtable rejects a null key.
    m_root.getAllNodes(m_children);
    int s = getChildrenNum();
    for(int i=0; i<s; i++)
    {
      BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode) getChildAt(i);
      r_hNodes.put(nd.getRunTimeNodeId(), nd);
    }
  }

  public BerpBehaviorTreeNode getNodeByRuntimeId(String id)
  {
    return (BerpBehaviorTreeNode) r_hNodes.get(id);
  }

  /**
   * Return the first node that is at waiting status for the component.
   * An example is that the state realization is delayed.
   * @param comName String
   * @return BerpBehaviorTreeNode
   */
  public BerpBehaviorTreeNode findWaitingNode(String comName)
  {
    int s = getChildrenNum();
    for(int i=0; i<s; i++)
    {
      BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode) getChildAt(i);
      if (nd.getSysName().equals(comName) && nd.isWaiting()) return nd;
    }

    return null;
  }

  /**
   * Try to build all the component trees required by this behavior tree.
   * A component whose tree is this one or is being built above it would repeat the build without
   * end, so it is an error too.
   * When an error occured, false will be returned
   */
  public boolean tryToBuildComponentTrees()
  {
    r_hCompTrees = new Hashtable();

    int s = getChildrenNum();
    for(int i=0; i<s; i++)
    {
      BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode) getChildAt(i);
      String ndSysName = nd.getSysName();
      // Only one component tree is built per system name, and nodes of this tree's own system are
      // skipped.
      if (ndSysName.equals(getSystemName()) == false && r_hCompTrees.containsKey(ndSysName) == false)
      {
    	// build the tree and insert into the structure
        String comMainName = getComponentMainName(ndSysName);
        String comInstName = getComponentInstanceName(ndSysName);
        for (BerpAbsData p = this; p != null; p = p.getParent())
          if (p instanceof BerpBehaviorTree && ((BerpBehaviorTree) p).getSystemName().equals(ndSysName)) return false;
        BerpBehaviorTree comTree = BerpFrame.CloneRuntimeBehaviorTree(comMainName, comInstName);
        // A missing component tree ends the whole build with false; trees built before that stay
        // in r_hCompTrees.
        if (comTree == null) return false;
        comTree.setParent(this);
        comTree.getRoot().setRunTimeNodeId("0",true);
        comTree.prepareToRun();
        r_hCompTrees.put(ndSysName, comTree);

    	// Each component tree builds its own component trees into its own map, so names are not
    	// shared across levels.
    	if (comTree.tryToBuildComponentTrees() == false) return false;
      }
    }
    return true;
  }

  public int getCompTreeNum()
  {
    return r_hCompTrees.size();
  }

  public BerpBehaviorTree getCompTreebyName(String nm)
  {
    return (BerpBehaviorTree) r_hCompTrees.get(nm);
  }

  public Enumeration getCompTreeList()
  {
    return r_hCompTrees.keys();
  }

  /**
   * "Door:front" gives "Door"; with no colon the whole string is returned.
   */
  public static String getComponentMainName(String inp)
  {
    int idx = inp.indexOf(":");
    if (idx == -1) return inp;
    else return inp.substring(0,idx);
  }

  /**
   * "Door:front" gives "front"; with no colon the result is "".
   */
  public static String getComponentInstanceName(String inp)
  {
    int idx = inp.indexOf(":");
    if (idx == -1) return "";
    else return inp.substring(idx+1, inp.length());
  }

  public BuildTree buildXmlTree()
  {
    BuildTree bt = new BuildTree(m_systemcomponent);
    BuildNode bn = m_root.buildXmlNode();
    bt.appendChild(bn);
    return bt;
  }

  BerpBehaviorTreeNode createNodeFromXml(BerpBehaviorTreeNode parNode, ParseNode PNode, String fullSysName)
  {
     if (PNode == null) return null;
     String orgVal = PNode.getValue();
     NetpCanvasObjectParser ps = new NetpCanvasObjectParser(orgVal);
     String sysName = ps.getStringValue("sys");
     String bhvName = ps.getStringValue("bhv");
     // Reverses the "<" escaping done in getSaveString.
     bhvName = bhvName.replaceAll("&smaller&","<");
     int bhvType = ps.getIntValue("bhvtyp");
     boolean bRev = ps.getBooleanValue("isrev");

     BerpBehaviorTreeNode bn = new BerpBehaviorTreeNode();
     bn.setNode(sysName, bhvName, bhvType);
     bn.setRecursive(bRev);
     // Nodes of this tree's own system take the full name, including the instance, so they are
     // told apart per instance.
     if (sysName.equals(m_systemcomponent)) bn.setSysName(fullSysName);
     bn.setTree(this);

     if (parNode !=null)
     {
       parNode.addChild(bn);
       bn.setParent(parNode);
     }

     int s = PNode.getChildNum();
     for(int i=0; i<s; i++)
     {
       ParseNode pchdn = PNode.getChild(i);
       createNodeFromXml(bn, pchdn, fullSysName);
     }
     return bn;
  }

  public void parseFromXml(ParseTree pt, String comInstName)
  {
    ParseNode pn = pt.getRoot();
    // Only the first "node" child is read; when there is none, the root becomes null.
    pn = pn.findFirstChild("node");
    String sysName;
    if (comInstName.equals("")) sysName = m_systemcomponent;
    else sysName = m_systemcomponent+":"+comInstName;

    BerpBehaviorTreeNode rootNode = createNodeFromXml(null, pn, sysName);

    // This must follow createNodeFromXml, which compares node names against the name without the
    // instance suffix.
    m_systemcomponent = sysName;
    m_root = rootNode;
  }

}
