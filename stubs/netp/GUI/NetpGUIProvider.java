/*
 * Stand-in for the GUI helpers of the drawing library the project uses (not served by any
 * registry).
 */
package netp.GUI;

import java.awt.BasicStroke;

public class NetpGUIProvider {
	/**
	 * A one pixel line of 4 pixel dashes and 4 pixel gaps.
	 */
	public static BasicStroke getDashLine() {
		return new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
				new float[] { 4f, 4f }, 0f);
	}
}
