/*
 * Fixed root labelled "Systems" that parents each BerpSystem created by addNewSystem; clear and
 * tryToSave do nothing here.
 */
package berp.data;

public class SystemRoot extends BerpAbsData {

	public void clear(){
		
	}

	public String toString() {
		return "";
	}

	@Override
	public String getDesc() {
		return "The root for all opened systems";
	}

	@Override
	public String getToolTips() {
		return "Root node for all systems. Right click to start";
	}

	@Override
	public String getName(){
		return "Systems";
	}

	public BerpSystem addNewSystem(){
		BerpSystem s = new BerpSystem();
		s.setParent(this);
		addChild(s);
		return s;
	}
	
	public void tryToSave(){
		
	}
}
