/*
 * Stand-in for the drawing library the project uses (not served by any registry): a socket that
 * holds one plug.
 */
package netp.canvas;

import java.awt.Point;
import java.util.Objects;
import java.util.Vector;

/**
 * Each plug is kept as its object's id and its own id. On "forcemove" every plugged line end is
 * moved to the owner's getSubObjPosition for this socket.
 */
public class NetpCanvasSocket extends NetpCanvasSubObject {
	String m_plugType;
	boolean m_multi = false;
	Vector<String[]> m_plugs = new Vector<String[]>();

	public NetpCanvasSocket(String id, NetpCanvasObject owner) {
		super(id, owner);
	}

	/**
	 * The type of plug this socket takes.
	 */
	public void setPlugType(String t) {
		m_plugType = t;
	}

	/**
	 * The id of the object plugged in, or null.
	 */
	public String getPlugId() {
		if (m_plugs.isEmpty()) return null;
		return m_plugs.elementAt(0)[0];
	}

	boolean fits(NetpCanvasPlug p) {
		return Objects.equals(m_plugType, p.m_type) && Objects.equals(p.m_socketType, m_type);
	}

	NetpCanvasPlug findPlug(String[] entry) {
		NetpCanvasSubObject so = findSubObject(entry[0], entry[1]);
		return (so instanceof NetpCanvasPlug) ? (NetpCanvasPlug) so : null;
	}

	/**
	 * A one-plug socket first lets go of the plug it holds.
	 */
	void addPlug(String objId, String plugId) {
		if (!m_multi) {
			for (int i = 0; i < m_plugs.size(); i++) {
				NetpCanvasPlug p = findPlug(m_plugs.elementAt(i));
				if (p != null) p.setSocket(null, null);
			}
			m_plugs.clear();
		}
		m_plugs.add(new String[] { objId, plugId });
	}

	void removePlug(String objId, String plugId) {
		for (int i = m_plugs.size() - 1; i >= 0; i--) {
			String[] e = m_plugs.elementAt(i);
			if (e[0].equals(objId) && e[1].equals(plugId)) m_plugs.remove(i);
		}
	}

	public void receiveCmd(String cmd) {
		if (!"forcemove".equals(cmd)) return;
		Point pos = m_owner.getSubObjPosition(m_id);
		if (pos == null) return;
		for (int i = 0; i < m_plugs.size(); i++) {
			NetpCanvasPlug p = findPlug(m_plugs.elementAt(i));
			if (p != null) p.m_owner.moveSubObjectTo(p.m_id, pos);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(NetpCanvasObject.intToString("n", m_plugs.size()));
		for (int i = 0; i < m_plugs.size(); i++) {
			String[] e = m_plugs.elementAt(i);
			sb.append(NetpCanvasObject.stringToString("o" + i, e[0]));
			sb.append(NetpCanvasObject.stringToString("p" + i, e[1]));
		}
		return sb.toString();
	}

	void setInit(NetpCanvasObjectParser ps) {
		m_plugs.clear();
		for (int s = ps.getIntValue("n"), i = 0; i < s; i++) {
			String o = ps.getStringValue("o" + i);
			String p = ps.getStringValue("p" + i);
			if (o != null && p != null) m_plugs.add(new String[] { o, p });
		}
	}
}
