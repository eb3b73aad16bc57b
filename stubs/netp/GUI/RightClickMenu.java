/*
 * Stand-in for the menu look of the drawing library the project uses (not served by any
 * registry): a popup menu taking the shared background colour.
 */
package netp.GUI;

import java.awt.Color;

import javax.swing.JPopupMenu;

public class RightClickMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	/** Set once at start by the program's look settings; null keeps the default look. */
	public static Color bgColor;

	public RightClickMenu() {
		if (bgColor != null) setBackground(bgColor);
	}
}
