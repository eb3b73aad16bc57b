/*
 * Minimal run model that marks when a tree node's runtime status changes and queues the input
 * events it is waiting for; startRun only calls the empty init.
 */
package berp.runmodel;

import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;

import java.util.Vector;

public class BerpExtraSystemRun implements BerpRunable {
	Vector vWaitingEvents;
	Vector<BerpRuntimeEvent> inpEvent = new Vector<BerpRuntimeEvent>();
    String sysName;
    boolean bStateChanged;
    BerpBehaviorTree m_tree;

    public BerpExtraSystemRun() {
        vWaitingEvents = new Vector();
        bStateChanged = false;
    }

    public String getSysName() {
        return sysName;
    }

    public void recInputEvent(BerpRuntimeEvent e) {
        // Only events already in the waiting list are queued, and an equal event (same name and
        // source) is never queued twice.
        if (vWaitingEvents.contains(e) && !inpEvent.contains(e)) {
            inpEvent.add(e);
        }
    }

    // to init the status
    public void init() {
    }
	
	public void startRun() {
		init();
	}

	public boolean stepRun() {
        bStateChanged = false;
        
        return bStateChanged;
	}

    public boolean isChanged() {
        return bStateChanged;
    }

    void registerActiveEvents() {
    }
    
    public void setNodeStatus(String ndId, int newSt) {
		// Requires setData first; the change flag is raised only when the status actually differs.
		BerpBehaviorTreeNode nd = m_tree.getNodeByRuntimeId(ndId);
		int oldst = nd.getRunTimeStatus();
		if (oldst != newSt) {
			nd.setRunTimeStatus(newSt);
			bStateChanged = true;
		}
    }

	public void setData(BerpBehaviorTree t) {
		m_tree = t;
	}	
}
