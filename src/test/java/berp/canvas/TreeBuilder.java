package berp.canvas;

import berp.canvasobj.BerpMethod;
import berp.data.BerpBehaviorTree;
import berp.data.BerpBehaviorTreeNode;
import berp.frame.BerpInterFrame;

/**
 * Builds trees on edit canvases for the tests, as Add Method and Add Parent do.
 */
public class TreeBuilder {
	/** What Add Method does once its dialog is confirmed. */
	public static BerpMethod method(BerpTreeEditCanvas cvs, String sys, String bhv, int type) {
		BerpBehaviorTreeNode nd = new BerpBehaviorTreeNode();
		nd.setNode(sys, bhv, type);
		BerpMethod m = (BerpMethod) cvs.forceAddNewObj(cvs.getClassName("berpmethod"));
		m.setData(nd);
		m.init_size();
		return m;
	}

	/** Boxes given as system, behavior and type, each linked under the one before. */
	public static BerpMethod chain(BerpTreeEditCanvas cvs, Object... spec) {
		BerpMethod first = null, last = null;
		for (int i = 0; i < spec.length; i += 3) {
			BerpMethod m = method(cvs, (String) spec[i], (String) spec[i + 1], (Integer) spec[i + 2]);
			if (last != null) cvs.setParChd(last, m);
			else first = m;
			last = m;
		}
		return first;
	}

	public static BerpTreeEditCanvas canvas(String sysName) {
		BerpTreeEditCanvas cvs = new BerpTreeEditCanvas(new BerpInterFrame(sysName));
		cvs.setData(new BerpBehaviorTree(sysName));
		return cvs;
	}
}
