/*
 * Holds one behaviour tree node: the component performing it, the behaviour text and its type
 * code, and a recursive flag. At run time setRunTimeNodeId stamps dotted path ids down the subtree
 * and marks nodes as running, and a per-node finish time implements delays read by timeOut,
 * isWaiting and getWaitingTime. getSaveString and buildXmlNode serialise the node and,
 * recursively, its children into "node" build elements.
 */
package berp.data;

import berp.canvasobj.BerpMethod;

import java.util.Vector;

import netp.canvas.NetpCanvasObject;
import netp.xml.BuildNode;

public class BerpBehaviorTreeNode  extends BerpAbsData
{
    public static final int TP_STATEREALIZATION = 0;
    public static final int TP_CONDITION = 1;
    public static final int TP_EVENT = 2;
    public static final int TP_GUARD = 3;  /// Special condition
    public static final int TP_INPUT = 4;  /// Input only

    /**
     * One past the last type code; the defined types are 0 to TP_MAX-1.
     */
    public static final int TP_MAX = 5;

    /**
     * Wraps the behaviour text in the marker for its type, e.g. TP_EVENT with "open" gives
     * "??open??"; an unknown type returns the text unchanged.
     */
    public static String buildBehaviorString(int tp, String bhv)
    {
      switch(tp)
      {
      case TP_STATEREALIZATION:
        return "["+bhv+"]";
      case TP_CONDITION:
        return "?"+bhv+"?";
      case TP_EVENT:
        return "??"+bhv+"??";
      case TP_GUARD:
        return "???"+bhv+"???";
      case TP_INPUT:
          return ">>"+bhv+"<<";
      default:
        return bhv;
      }
    }

    public void setMethod(BerpMethod md)
    {
        r_msd = md;
    }
    public BerpMethod getMethod() { return r_msd; }

  ///////////////////////////////////////////////////////
  /// Contents
  ///////////////////////////////////////////////////////

  public String getSysName()  /// return the system name
  {
    return sysName;
  }

  public String getBhvString()
  {
    return behaviorString;
  }

  public String getFullBhvString()
  {
    return buildBehaviorString(behaviorType, behaviorString);
  }

  public String getFullSysName()
  {
    // Recursive nodes show a trailing " ^" after the system name.
    if(isRecursive())
      return sysName+" ^";
    else
      return sysName;
  }

  public int getBhvType()
  {
    return behaviorType;
  }

  public String getInstanceName()
  {
    return sysInstanceName;
  }

  public boolean isRecursive()
  {
    return m_bRecursive;
  }

  public void setNode(String cName, String bString, int bType)
  {
    sysName = cName;
    behaviorString = bString;
    behaviorType = bType;
  }

  public void setSysName(String cName)
  {
    sysName = cName;
  }

  public void setTree(BerpBehaviorTree bt)
  {
    m_tree = bt;
  }

  public void setInstanceName(String instName)
  {
    sysInstanceName = instName;
  }

  public void setRecursive(boolean b)
  {
    m_bRecursive = b;
  }

  public BerpBehaviorTree getDTree()
  {
    return m_tree;
  }

  // for convenience
  public BerpBehaviorTreeNode getParentNode()
  {
    return (BerpBehaviorTreeNode) getParent();
  }

  public BerpBehaviorTreeNode getChildNode(int idx)
  {
    return (BerpBehaviorTreeNode) getChildAt(idx);
  }


  /**
   * Requires setTree to have been called, since it asks the owning tree for its root.
   */
  public BerpBehaviorTreeNode getRoot() { return m_tree.getRoot(); }


  public String toString()
  {
    String bhv = buildBehaviorString(behaviorType, behaviorString);

    String ret;

    // Without an instance name the text starts with "::", e.g. "::Door([open])".
    if (sysInstanceName==null) ret = "::"+sysName+"("+bhv+")";
    else
      ret = sysInstanceName+"::"+sysName+"("+bhv+")";

    return ret;
  }

  public void showMe()
  {
      System.out.println(this.toString());
  }

  public String getDesc()
  {
    return toString();
  }

  public String getName()
  {
    return "BehavorNode";
  }

  public String getToolTips()
  {
    return toString();
  }

  String sysName =null;  // who performs this behavior
  String behaviorString=null;  // express the behavior -- for realization, condition, discondition, it is the predicate name;
                               // for guard, and event, it is the event name.
  int behaviorType = TP_STATEREALIZATION;
  String sysInstanceName = null;
  boolean m_bRecursive = false;
  BerpBehaviorTree m_tree=null;



  /**
   * Return the parent runtime node id.
   * When childNodeId is "0", it will return ""
   * When there is no parent, it will also return ""
   * @param childNodeId String
   * @return String
   */
  public static String getParentNodeRuntimeNodeId(String childNodeId)
  {
    // Ids are dot-separated paths: "0.2.1" gives "0.2", and "0" gives the empty string.
    int iPos = childNodeId.lastIndexOf(".");
    if (iPos == -1) return "";
    else return childNodeId.substring(0, iPos);
  }

  /// Run time part

  public final static int RT_IDLE = 0;
  /**
   * These codes overlap: RT_PREEXECUTE equals RT_READY, RT_EXECUTE equals RT_RUNNING, and RT_IDLE
   * equals RT_EXIT, so a status value alone does not say which set it came from.
   */
  public final static int RT_PREEXECUTE = 1;
  public final static int RT_EXECUTE = 2;
  public final static int RT_NEW = 3;

  public final static int RT_READY = 1;
  public final static int RT_RUNNING = 2;
  public final static int RT_BLOCK = 4;

  public final static int RT_EXIT = 0;

  /**
   * Becomes true once setRunTimeNodeId assigns an id.
   */
  boolean r_runningmode = false;
  String r_NodeId;
  int r_status;  /// The current status

  BerpMethod r_msd;

  long r_finishtime = 0;  /// Time in milliseconds when the delay ends; 0 when not waiting

  /**
   * Assigns pid and, when rev is true, gives child i the id pid+"."+i recursively, so root "0"
   * yields "0.0", "0.1", then "0.0.0" and so on; with rev false only this node changes.
   */
  public void setRunTimeNodeId(String pid, boolean rev)
  {
    r_NodeId = pid;
    r_runningmode = true;

    // Traverse
    if (rev)
    {
      int s = getChildrenNum();
      for(int i=0; i<s; i++)
      {
        BerpBehaviorTreeNode nd = getChildNode(i);
        nd.setRunTimeNodeId(pid+"."+i,true);
      }
    }
  }

  public String getRunTimeNodeId() { return r_NodeId; }

  /**
   * Pre-order: this node first, then each child's whole subtree in child order.
   */
  public void getAllNodes(Vector v)
  {
    v.add(this);
    int s = getChildrenNum();
    for(int i=0; i<s; i++)
    {
      BerpBehaviorTreeNode nd = getChildNode(i);
      nd.getAllNodes(v);
    }
  }

  public void setRunTimeStatus(int s) { r_status = s; }
  public int getRunTimeStatus() { return r_status; }

  public boolean isInRunningMode() { return r_runningmode; }

  public boolean isLeafNode()
  {
    if (getChildrenNum() > 0) return false;
    else return true;
  }

  /**
   * Walks up the ancestors and returns the nearest one with the same system name, behaviour text
   * and type; only recursive nodes search, and null means no match up to the root.
   */
  public BerpBehaviorTreeNode getRevertNode()
  {
    if (m_bRecursive == false) return null;
    BerpBehaviorTreeNode par = this;
    for(;;)
    {
      par = par.getParentNode();
      if (par == null) return null;
      if (sysName.equals(par.sysName) && behaviorString.equals(par.behaviorString)
        && behaviorType == par.behaviorType) return par;
    }
  }

  /**
   * Event, guard and input nodes count as event-type; state realization and condition nodes do
   * not.
   */
  public boolean isEventTypdNode()
  {
    if (behaviorType == TP_EVENT) return true;
    if (behaviorType == TP_GUARD) return true;
    if (behaviorType == TP_INPUT) return true;
    return false;
  }

  public boolean isInputNode()
  {
      if (behaviorType == TP_INPUT) return true;
      else return false;
  }

  /**
   * Copies content and the recursive flag only; children, parent, tree, instance name and runtime
   * state are not copied.
   */
  public BerpBehaviorTreeNode cloneNode()
  {
    BerpBehaviorTreeNode nd = new BerpBehaviorTreeNode();
    nd.setNode(sysName, behaviorString, behaviorType);
    nd.setRecursive(m_bRecursive);
    return nd;
  }

  /**
   * The finish time is now plus delay in milliseconds, e.g. delay 500 at time T gives T+500.
   */
  public void setNodeDelay(int delay)
  {
    java.util.Date d = new java.util.Date();
    r_finishtime = d.getTime() + delay;
  }

  public void setAddNodeDelay(int delay)
  {
    // Only extends a delay already in progress; with no pending delay (0) it does nothing.
    if (r_finishtime == 0) return;
    r_finishtime += delay;
  }

  public boolean timeOut()
  {
    // A node with no pending delay counts as timed out.
    if (r_finishtime == 0) return true;
    java.util.Date d = new java.util.Date();
    if (r_finishtime > d.getTime()) return false;  // not time out yet
    else
    {
     // Resets to 0 so isWaiting turns false once the delay has passed.
     r_finishtime = 0;
     return true;
    }
  }

  public boolean isWaiting()
  {
    // Stays true after the finish time has passed, until timeOut clears it.
    if (r_finishtime > 0) return true;
    else return false;
  }

    // returns the waiting time in milliseconds
    public long getWaitingTime()
    {
        java.util.Date d = new java.util.Date();
        // Negative once the finish time has passed, and when no delay is set it is minus the
        // current time, since r_finishtime is then 0.
        return r_finishtime - d.getTime();
    }

  //// XML file operation

  public String getSaveString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append(NetpCanvasObject.stringToString("sys", getSysName()));
    // The "&smaller&" marker written here is turned back into "<" when the tree is parsed.
    String bhvpart = getBhvString();
    // to keep the xml correct, handle other tags
    bhvpart = bhvpart.replaceAll("<","&smaller&");
    sb.append(NetpCanvasObject.stringToString("bhv", bhvpart));
    sb.append(NetpCanvasObject.intToString("bhvtyp",getBhvType()));
    sb.append(NetpCanvasObject.booleanToString("isrev", isRecursive()));

    return sb.toString();
  }

  public BuildNode buildXmlNode()
  {
    String val = getSaveString();
    // Each node becomes a "node" element whose value is its save string, with its children nested
    // in order.
    BuildNode bn = new BuildNode("node", val);

    int s = getChildrenNum();
    for(int i=0; i<s; i++)
    {
      BerpBehaviorTreeNode cnd = getChildNode(i);
      BuildNode cbn = cnd.buildXmlNode();
      bn.addChild(cbn);
    }
    return bn;
  }

}
