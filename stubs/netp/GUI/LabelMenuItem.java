/*
 * Stand-in for the menu look of the drawing library the project uses (not served by any
 * registry): the shared fonts and colours of menu labels. The project only sets them.
 */
package netp.GUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

public class LabelMenuItem {
	public static Font ft;
	public static FontMetrics fm;
	public static Color overColor;
	public static Color disableColor;
	public static Color normalColor;
	public static Color actBackColor;
}
