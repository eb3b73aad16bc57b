package berp.data;

import java.util.Vector;

/**
 * Base of the data shown in the project tree: a parent, the children in the order they were
 * added, and a changed flag.
 */
@SuppressWarnings("rawtypes")
public abstract class BerpAbsData {
	protected Vector m_children = new Vector();
	BerpAbsData m_parent;
	boolean m_changed = false;

	public void setParent(BerpAbsData p){
		m_parent = p;
	}

	public BerpAbsData getParent(){
		return m_parent;
	}

	@SuppressWarnings("unchecked")
	public void addChild(BerpAbsData c){
		m_children.add(c);
	}

	public int getChildrenNum(){
		return m_children.size();
	}

	public BerpAbsData getChildAt(int i){
		return (BerpAbsData) m_children.get(i);
	}

	public void clearChild(){
		m_children.removeAllElements();
	}

	public void setChanged(){
		m_changed = true;
	}

	public void clearChanged(){
		m_changed = false;
	}

	public abstract String getDesc();

	public abstract String getName();

	public abstract String getToolTips();
}
