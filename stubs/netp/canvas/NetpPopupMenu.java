/*
 * Stand-in for the drawing library the project uses (not served by any registry): the popup
 * menu of a canvas or of a canvas object.
 */
package netp.canvas;

import netp.GUI.RightClickMenu;

public class NetpPopupMenu extends RightClickMenu {
	private static final long serialVersionUID = 1L;
}
