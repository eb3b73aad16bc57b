/*
 * Runs one system's behaviour tree by moving node runtime ids between idle, a pre-execute list and
 * an execute list, and keeps attributes and events on a shared BerpSimpleComponent. Each stepRun
 * lets one randomly chosen running node finish and queues its children. It then fires one received
 * input event or one non-event pre-execute node, and finally publishes the events that pre-execute
 * nodes wait for. State realizations write attributes and send events to this run, its parent run
 * or a child run, linked through setParentRun and addChildRun. setData and setComponent must come
 * before initData, and startRun before stepRun.
 */
package berp.runmodel;

import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Runs one system's behaviour tree one step at a time. vPreRunNode and vRunningNode hold runtime
 * ids whose node status is RT_PREEXECUTE and RT_EXECUTE. A node is kept in at most one of the
 * two lists.
 */
public class BerpSimpleSystemRun implements BerpRunable
{

  BerpBehaviorTree m_tree;

  Vector vPreRunNode = new Vector();
  Vector vRunningNode = new Vector();
  /**
   * Events received by this run that the component currently lists as active; duplicates are
   * skipped, and entries are pruned once they stop being active.
   */
  Vector inpEvent = new Vector();

  String sysName;
  
  BerpSimpleComponent syscomp;

  boolean m_isSystem;
  /**
   * Reset at the start of each stepRun and set by any step that processes a node or event; stepRun
   * returns it.
   */
  boolean bStateChanged = false;
  
  
  BerpSimpleSystemRun m_parRun;
  /**
   * Child runs keyed by their system name; a second child with the same name replaces the first.
   */
  Hashtable m_hChildRun;
  
  
  public BerpSimpleSystemRun()
  {
    m_isSystem = false;
    m_parRun = null;
    m_hChildRun = new Hashtable();
  }
  
  public void setParentRun(BerpSimpleSystemRun p)
  {
    m_parRun = p;
  }
  
  public BerpSimpleSystemRun getParentRun()
  {
    return m_parRun;
  }
  
  /**
   * Keys by the child's sysName, which is only set by its initData. Hashtable rejects a null key,
   * so the child must be initialised first.
   */
  public void addChildRun(BerpSimpleSystemRun c)
  {
    String cname = c.getSysName();
    m_hChildRun.put(cname, c);
  }
  
  public int getChildRunNum()
  {
    return m_hChildRun.size();
  }
  
  public Enumeration getChildRunList()
  {
    return m_hChildRun.keys();
  }
  
  public BerpSimpleSystemRun getChildRunByName(String nm)
  {
    return (BerpSimpleSystemRun)m_hChildRun.get(nm);
  }
  
  
  public String getSysName()
  {
    return sysName;
  }
  
  /**
   * Only events equal to one the component lists as active are kept, so an event arriving while no
   * pre-execute node waits for it is dropped.
   */
  public void recInputEvent(BerpRuntimeEvent e)
  {
    Vector v = syscomp.getActiveEvent();
    if ( v.contains(e) && (inpEvent.contains(e) == false) )
    {
      inpEvent.add(e);
    }
  }
  
  public void setIsSystem()
  {
    m_isSystem = true;
  }

  /**
   * Clears both lists, sets each node returned by getChildAt to RT_IDLE, and makes the node with
   * runtime id "0" pre-execute.
   */
  public void init()
  {
    vPreRunNode.removeAllElements();
    vRunningNode.removeAllElements();

    int s = m_tree.getChildrenNum();
    for (int i = 0; i < s; i++)
    {
      BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode) m_tree.getChildAt(i);
      nd.setRunTimeStatus(BerpBehaviorTreeNode.RT_IDLE);
    }

    setPreRunNode("0");

  }

  @Override
  public void setData(BerpBehaviorTree t)
  {
    m_tree = t;
  }

  /**
   * Returns null for non-event nodes. A node of this system yields an event without a system name;
   * a node of another system, e.g. behaviour "go" of system "B", yields ("go", "B"), so it only
   * matches events tagged with that name.
   */
  BerpRuntimeEvent createEventByNode(String ndId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(ndId);
    if (nd.isEventTypdNode() == false)
    {
      return null;
    }

    String sNodeName = nd.getSysName();
    String sEvent = nd.getBhvString();
    BerpRuntimeEvent e;
    if (sNodeName.equals(sysName) )
    {
      e = new BerpRuntimeEvent(sEvent);
    }
    else
    {
      e = new BerpRuntimeEvent(sEvent, sNodeName);
    }
    if (nd.isInputNode())
    {
      e.setIsInputEvent();
    }
    return e;
  }

  /**
   * Registers the event of each event-type node in the tree with the component.
   */
  void registerEvents()
  {
    Vector vNodes = m_tree.getAllNodes();
    int s = vNodes.size();
    for (int i = 0; i < s; i++)
    {
      BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode) vNodes.get(i);
      BerpRuntimeEvent e = createEventByNode(nd.getRunTimeNodeId());
      if (e != null)
      {
        syscomp.registEvent(e);
      }
    }
  }

  /**
   * Runs after registerEvents in initData; every event node is registered, but attributes come
   * only from this system's nodes.
   */
  void registerStatus()
  {
    Vector vNodes = m_tree.getAllNodes();
    int s = vNodes.size();
    for (int i = 0; i < s; i++)
    {
      BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode) vNodes.get(i);
      // Only this system's nodes add attributes. Input nodes register their whole behaviour
      // string, and state-realization nodes register the part before '='.
      if (nd.getSysName().equals(sysName) )
      {
        if (nd.isInputNode())
        {
          String bhv = nd.getBhvString();
          syscomp.registAtt(bhv);
        }
        else if (nd.getBhvType() == BerpBehaviorTreeNode.TP_STATEREALIZATION)
        {
          String bhv = nd.getBhvString();
          String name = getRealizeName(bhv);
          syscomp.registAtt(name);
        }
      }
    }
  }

  public void initData()
  {
    sysName = m_tree.getSystemName();
    registerEvents();
    registerStatus();
  }

  @Override
  public void startRun()
  {
    init();
  }

  /**
   * Running nodes are finished first and their children are queued only after finishPreRunNodes,
   * so a newly queued node cannot be processed in the same step.
   */
  @Override
  public boolean stepRun()
  {
    bStateChanged = false;
    
    
    Vector vNewPreRun = finishRunningNodes();
    finishPreRunNodes();
    int s = vNewPreRun.size();
    for (int i = 0; i < s; i++)
    {
      bStateChanged = true;
      String ndId = (String) vNewPreRun.get(i);
      setPreRunNode(ndId);
    }
    
    // Republishing after the new pre-execute nodes are added lets events sent before the next step
    // be accepted by recInputEvent.
    registerActiveEvents();
    return bStateChanged;
  }

  void registerActiveEvents()
  {
    syscomp.clearActiveEvent();
    int s = vPreRunNode.size();
    for (int i = 0; i < s; i++)
    {
      String ndId = (String) vPreRunNode.get(i);
      BerpRuntimeEvent e = createEventByNode(ndId);
      if (e != null)
      {
        syscomp.registActiveEvent(e);
      }
    }
  }

  /**
   * After one event node fires, its event-type siblings still waiting in pre-execute go back to
   * idle, so only one branch of an event choice proceeds; non-event siblings are left alone.
   */
  void clearSiblingEvent(String sId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);
    BerpBehaviorTreeNode par = nd.getParentNode();

    if (par == null)
    {
      return;
    }

    int s = par.getChildrenNum();
    for (int i = 0; i < s; i++)
    {
      BerpBehaviorTreeNode sib = par.getChildNode(i);
      if(sib == nd)
        continue;
      if(sib.isEventTypdNode() == false)
        continue;
      if(sib.getRunTimeStatus() != BerpBehaviorTreeNode.RT_PREEXECUTE)
        continue;
      setIdleNode(sib.getRunTimeNodeId());
    }
  }

  /**
   * Matches are collected before any node is moved, because setRunnigNode removes ids from
   * vPreRunNode and would shift the list being scanned.
   */
  void tryProcessEvent(BerpRuntimeEvent e)
  {
    bStateChanged = true;
    int s = vPreRunNode.size();
    Vector vTmpNodes = new Vector();

    int i;
    for (i = 0; i < s; i++)
    {
      String sId = (String) vPreRunNode.get(i);
      BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);
      if (nd.isEventTypdNode() == false)
      {
        continue;
      }
      if ( e.equals(createEventByNode(sId)) )
      {
        // For an input event the value is stored in the attribute named by the node's whole
        // behaviour string, matching what registerStatus registered for input nodes.
        if (e.isInputEvent)
        {
          String bhv = nd.getBhvString();
          String name = bhv;
          String val = e.getValue().getValue();
          syscomp.setAtt(name, val);
        }
        vTmpNodes.add(sId);
      }
    }

    s = vTmpNodes.size();
    for (i = 0; i < s; i++)
    {
      String sId = (String) vTmpNodes.get(i);
      setRunnigNode(sId);
      clearSiblingEvent(sId);

    }

  }
  
  /**
   * Removing at index i shifts later entries down, so i and s are both decremented to recheck the
   * same index.
   */
  void tryRemoveUnusedOldEvent()
  {
    Vector v = syscomp.getActiveEvent();
    
    int s = inpEvent.size();
    for(int i=0; i<s; i++)
    {
      BerpRuntimeEvent e = (BerpRuntimeEvent)inpEvent.get(i);
      if(v.contains(e) == false)
      {
        inpEvent.remove(i);
        s --;
        i --;
      }
    }
  }

  /**
   * Handles at most one item per step. A received input event takes priority, chosen at random
   * when several are waiting. Otherwise a random non-event node is tried; if it is a guard that
   * fails, one random node that is neither an event, input nor guard is tried instead. Example:
   * pre-execute {guard g (false), realization r} with g picked first ends with r running.
   */
  void finishPreRunNodes()
  {
    Vector vPreRun;
    Random r = new Random();
    tryRemoveUnusedOldEvent();
    if (inpEvent.size() > 0)
    {
      int s = inpEvent.size();
      int i = r.nextInt(s);
      BerpRuntimeEvent e = (BerpRuntimeEvent) inpEvent.get(i);
      tryProcessEvent(e);
      // The processed event stays in inpEvent until a later prune finds it no longer active.
      tryRemoveUnusedOldEvent();
      return;
    }
    
    
    vPreRun = getNonEventPreRunNodes();
    int s = vPreRun.size();
    if (s == 0)
    {
      return;
    }
    

    int i = r.nextInt(s);
    String sId = (String) vPreRun.get(i);
    // first try to execute none event node
    if (tryProcessNoneEventNode(sId) == false)
    {
      vPreRun = getNonEventGuardPreRunNodes();
      s = vPreRun.size();
      if (s == 0)
      {
        return;
      }
      i = r.nextInt(s);
      sId = (String) vPreRun.get(i);
      tryProcessNoneEventNode(sId);
    }
    
    bStateChanged = true;

  }

  public String getSystemAttributeValue(String attName)
  {
    return syscomp.getAttributeValue(attName);
  }
  
  /**
   * For this system's node, "name=value" sets an attribute; a value like "B.level" is read from
   * child run B when it exists, so "speed=B.level" with B's level "3" sets speed to "3". For
   * another system's node, the behaviour becomes an event sent to that child run, an input event
   * carrying a value when there is an '='.
   */
  void processStateRealization(String sId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);
    String comName = nd.getSysName();
    if(comName.equals(sysName))
    {
      String bhv = nd.getBhvString();
      String name = getRealizeName(bhv);
      String val = getRealizeValue(bhv);
      // Check where the variable is from subsystem
      if(isSubsystemAtt(val))
      {
        String compname = getSubSystemName(val);
        String compattname = getSubSystemAttName(val);
        BerpSimpleSystemRun subRun = getChildRunByName(compname);
        if(subRun != null)
        {
          val = subRun.getSystemAttributeValue(compattname);
        }
      }
      syscomp.setAtt(name, val);
      // "$timer" sets this node's own delay and "$addtimer" adds delay to the waiting node found
      // for this system; Integer.parseInt throws NumberFormatException on a non-integer value.
      if (name.equals("$timer"))
      {
        int iDelay = Integer.parseInt(val);
        nd.setNodeDelay(iDelay);
      }
      if(name.equals("$addtimer"))
      {
        int iDelay = Integer.parseInt(val);
        BerpBehaviorTreeNode wtnd = m_tree.findWaitingNode(comName);
        if(wtnd != null)
        {
          wtnd.setAddNodeDelay(iDelay);
        }
      }
      tryCreateOutputEvent(bhv);
    }
    else
    {
      String bhv = nd.getBhvString();
      String name = getRealizeName(bhv);
      String val = getRealizeValue(bhv);
      // Without '=', getRealizeValue returns the whole string, so it becomes the event name with
      // no value.
      if(name.equals(""))
      {
        name = val;
        val = "";
      }
      BerpRuntimeEvent e;
      e = new BerpRuntimeEvent(name);
      if(val.equals("") == false)
      {
        val = syscomp.getParseValue(val);
        e.setIsInputEvent();
        e.setValue(val);
      }
      BerpSimpleSystemRun cRun = getChildRunByName(comName);  
      cRun.recInputEvent(e);
    }
   
    setRunnigNode(sId);
  }
  
  /**
   * The local copy has no system name; the parent copy is tagged with sysName so it equals the
   * event createEventByNode builds in the parent for a node of this system.
   */
  void tryCreateOutputEvent(String bhv)
  {
    BerpRuntimeEvent e ;
    e = new BerpRuntimeEvent(bhv);
    recInputEvent(e);
    if (m_parRun != null)
    {
      e = new BerpRuntimeEvent(bhv, sysName);
      m_parRun.recInputEvent(e);
    }
  }

  /**
   * Unlike a guard, a failed condition sends the node back to idle, which ends that branch.
   */
  void processConditionChecking(String sId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);
    String comName = nd.getSysName();
    String bhv = nd.getBhvString();
    if(comName.equals(sysName))
    {
      if (checkAtt(bhv))
      {
        setRunnigNode(sId);
      }
      else
      {
        setIdleNode(sId);
      }
    }else{
      BerpSimpleSystemRun chr = getChildRunByName(comName);
      if (chr.checkAtt(bhv))
      {
        setRunnigNode(sId);
      }
      else
      {
        setIdleNode(sId);
      }
    }
  }

  boolean checkAtt(String bhv)
  {
    return syscomp.checkAtt(bhv);
  }

  /**
   * A failed guard leaves the node pre-execute so it can be retried in a later step; the return
   * value tells finishPreRunNodes whether to try another node.
   */
  boolean processGuardConditionChecking(String sId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);
    String comName = nd.getSysName();
    String bhv = nd.getBhvString();
    
    if(comName.equals(sysName))
    {
      if(syscomp.checkAtt(bhv))
      {
        setRunnigNode(sId);
        return true;
      }
      else
      {
        return false;
      }
    }else
    {
      BerpSimpleSystemRun chr = getChildRunByName(comName);
      if(chr.checkAtt(bhv) )
      {
        setRunnigNode(sId);
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Returns false only for a failed guard; an unknown type is printed and counts as handled
   * without moving the node.
   */
  boolean tryProcessNoneEventNode(String sId)
  {

    boolean b = true;

    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);

    int type = nd.getBhvType();

    switch (type)
    {
      case BerpBehaviorTreeNode.TP_STATEREALIZATION:
        processStateRealization(sId);
        break;
      case BerpBehaviorTreeNode.TP_CONDITION:
        processConditionChecking(sId);
        break;
      case BerpBehaviorTreeNode.TP_GUARD:
        b = processGuardConditionChecking(sId);
        break;
      default:
        System.out.println("Error: not be able to handle the behavior type "
            + type);
        break;
    }
    return b;
  }

  /**
   * State realizations, conditions and guards; event and input nodes are left for tryProcessEvent.
   */
  Vector getNonEventPreRunNodes()
  {
    Vector v = new Vector();
    int s = vPreRunNode.size();
    for (int i = 0; i < s; i++)
    {
      String sId = (String) vPreRunNode.get(i);
      BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);
      if (nd.getBhvType() == BerpBehaviorTreeNode.TP_EVENT
          || nd.getBhvType() == BerpBehaviorTreeNode.TP_INPUT)
      {
        continue;
      }
      v.add(sId);
    }
    return v;
  }
  
  /**
   * Same as getNonEventPreRunNodes but also drops guards, so the fallback pick cannot fail a guard
   * again.
   */
  Vector getNonEventGuardPreRunNodes()
  {
    Vector v = new Vector();
    int s = vPreRunNode.size();
    for(int i=0; i< s; i++)
    {
      String sId = (String) vPreRunNode.get(i);
      BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(sId);
      if(nd.getBhvType() == BerpBehaviorTreeNode.TP_EVENT
          || nd.getBhvType() == BerpBehaviorTreeNode.TP_GUARD
          || nd.getBhvType() == BerpBehaviorTreeNode.TP_INPUT )
          {
            continue;
          }
      v.add(sId);
    }
    return v;
  }

  /**
   * Picks one running node at random; bStateChanged is set even when that node has not timed out
   * and nothing moves.
   */
  Vector finishRunningNodes()
  {
    Random r = new Random();
    int s = vRunningNode.size();
    if (s == 0)
    {
      return new Vector();
    }
    bStateChanged = true;
    int i;

    i = r.nextInt(s);
    String sId = (String) vRunningNode.get(i);
    return findFollowingNodes(sId);

  }

  /**
   * Until the node's timeOut is true it stays running and nothing is returned. Then it goes idle
   * and its children's ids are returned, with a recursive child replaced by its revert node and
   * skipped when that is null; a leaf returns nothing, ending its branch.
   */
  Vector findFollowingNodes(String id)
  {
    Vector v = new Vector();

    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(id);

    if (nd.timeOut() == false)
    {
      return v;
    }

    setIdleNode(id);
    
    if (nd.isLeafNode() == false)
    {
      int s = nd.getChildrenNum();
      for (int i = 0; i < s; i++)
      {
        BerpBehaviorTreeNode chd = nd.getChildNode(i);
        if(chd.isRecursive())
        {
          chd = chd.getRevertNode();
        }
        if(chd != null)
        {
          v.add(chd.getRunTimeNodeId());
        }
      }

      return v;
    }

    return v;
  }

  /**
   * Unknown ids are ignored; the node's status and list membership change together.
   */
  void setPreRunNode(String ndId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(ndId);
    if (nd != null)
    {
      nd.setRunTimeStatus(BerpBehaviorTreeNode.RT_PREEXECUTE);

      if (vPreRunNode.contains(ndId) == false)
      {
        vPreRunNode.add(ndId);
      }

      if (vRunningNode.contains(ndId) == true)
      {
        vRunningNode.remove(ndId);
      }
    }
  }

  void setRunnigNode(String ndId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(ndId);
    if (nd != null)
    {
      nd.setRunTimeStatus(BerpBehaviorTreeNode.RT_EXECUTE);

      if (vRunningNode.contains(ndId) == false)
      {
        vRunningNode.add(ndId);
      }
      if (vPreRunNode.contains(ndId) == true)
      {
        vPreRunNode.remove(ndId);
      }

    }

  }

  void setIdleNode(String ndId)
  {
    BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(ndId);
    if (nd != null)
    {
      nd.setRunTimeStatus(BerpBehaviorTreeNode.RT_IDLE);

      if (vRunningNode.contains(ndId) == true)
      {
        vRunningNode.remove(ndId);
      }
      if (vPreRunNode.contains(ndId) == true)
      {
        vPreRunNode.remove(ndId);
      }
    }

  }

  public void setComponent(BerpSimpleComponent m_com)
  {
    syscomp = m_com;
  }

  /**
   * Splits at the first '=': "a=b=c" gives name "a"; no '=' gives "".
   */
  public static String getRealizeName(String inp)
  {
    int idx = inp.indexOf("=");
    if (idx == -1)
    {
      return "";
    }

    return inp.substring(0, idx);

  }

  /**
   * "a=b=c" gives "b=c"; with no '=' the whole input is returned.
   */
  public static String getRealizeValue(String inp)
  {
    int idx = inp.indexOf("=");
    if (idx == -1)
    {
      return inp;
    }
    return inp.substring(idx+1, inp.length());
  }
  
  public static boolean isSubsystemAtt(String inp)
  {
    if(inp.indexOf('.') != -1)
      return true;
    else
      return false;
  }
  
  /**
   * Splits at the first '.': "B.x.y" gives "B" here and "x.y" from getSubSystemAttName.
   */
  public static String getSubSystemName(String inp)
  {
    int idx = inp.indexOf(".");
    if(idx == -1)
      return "";
    return inp.substring(0, idx);
  }
  
  public static String getSubSystemAttName(String inp)
  {
    int idx = inp.indexOf(".");
    if(idx == -1)
      return inp;
    return inp.substring(idx+1, inp.length());
  }


}
