/*
 * Stand-in for the drawing library the project uses (not served by any registry): a socket that
 * holds any number of plugs, in the order they were plugged in.
 */
package netp.canvas;

import java.util.Vector;

public class NetpCanvasMultiSocket extends NetpCanvasSocket {

	public NetpCanvasMultiSocket(String id, NetpCanvasObject owner) {
		super(id, owner);
		m_multi = true;
	}

	/**
	 * The ids of the objects plugged in, a new Vector of Strings.
	 */
	public Vector getPlugIds() {
		Vector v = new Vector();
		for (int i = 0; i < m_plugs.size(); i++)
			v.addElement(m_plugs.elementAt(i)[0]);
		return v;
	}
}
