/*
 * Run model contract: setData binds a tree, while startRun and stepRun drive it.
 */
package berp.runmodel;

import berp.data.BerpBehaviorTree;

public interface BerpRunable {
	public void setData(BerpBehaviorTree t);
    public void startRun();
    public boolean stepRun();
}
