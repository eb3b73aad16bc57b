/*
 * Sets up the shared look of the menus once, at start-up. init first creates the fonts, gets a
 * toolkit and menu-label font metrics from a temporary frame, reads the screen size and fills the
 * colour fields. It then copies those values into the static settings of RightClickMenu and
 * LabelMenuItem. The order matters because the second step reads the fields the first one sets.
 */
package berp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;

import netp.GUI.LabelMenuItem;
import netp.GUI.RightClickMenu;

public class MWFSFrameConfig {
	public static Toolkit tk=null;
	static int sHeight;
	static int sWidth;
	public static Font fontMenuLabel,fontEventList;
	public static FontMetrics fontMetricsMenuLabel;
	public static Color menuBGColor,menuActBGColor,menuLabelActColor,
	menuLabelOverColor,menuLabelDisColor;

	public static void init(){
		initTk();
		initGUIConfig();
	}
	
	private static void initTk(){
		fontMenuLabel=new Font("Arial",Font.PLAIN, 10);
		fontEventList=new Font("Arial",Font.BOLD, 14);
		
		
		// The toolkit and font metrics are fetched only on the first call. A later init call keeps
		// them but still rebuilds the fonts, screen size and colours. The throwaway Frame is only
		// a way to reach a Toolkit and a FontMetrics, and it is disposed right after.
		if(tk==null){
			Frame fm=new Frame();
			tk=fm.getToolkit();		
			setMenuLabelFontMetrics(fm);
			fm.dispose();
		}
		
		sHeight=tk.getScreenSize().height;
		sWidth=tk.getScreenSize().width;
		
		menuBGColor=new Color(41,102,153);

		menuActBGColor=new Color(255,204,0);
		menuLabelActColor=Color.white;
		menuLabelOverColor=Color.black;
		menuLabelDisColor=Color.black;	

	}
	
	/**
	 * Measures whatever fontMenuLabel holds at call time, so it must run after that font is
	 * created.
	 */
	public static void setMenuLabelFontMetrics(Component cm){
		fontMetricsMenuLabel=cm.getFontMetrics(fontMenuLabel);
	}
	
	private static void initGUIConfig(){
		RightClickMenu.bgColor = menuBGColor;
		LabelMenuItem.ft=MWFSFrameConfig.fontMenuLabel;
		LabelMenuItem.fm=MWFSFrameConfig.fontMetricsMenuLabel;
		LabelMenuItem.overColor=menuLabelOverColor;
		LabelMenuItem.disableColor=menuLabelDisColor;
		LabelMenuItem.normalColor=menuLabelActColor;
		LabelMenuItem.actBackColor=menuActBGColor;
	}
	
}
