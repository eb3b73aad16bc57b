package berp;

import berp.frame.BerpFrame;

/**
 * Starts BERP: reads the settings, sets the menu look and opens the main window.
 */
public class BERP {
	static BerpFrame topFrame;

	public static void main(String[] args){
		BerpConfig.init();
		MWFSFrameConfig.init();
		topFrame = new BerpFrame();
		topFrame.setVisible(true);
	}

	public static BerpFrame getTopFrame(){
		return topFrame;
	}
}
