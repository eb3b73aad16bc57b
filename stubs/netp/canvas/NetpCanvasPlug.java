/*
 * Stand-in for the drawing library the project uses (not served by any registry): a plug, one
 * end of a line that goes into a socket of another object.
 */
package netp.canvas;

import java.awt.Point;

public class NetpCanvasPlug extends NetpCanvasSubObject {
	String m_socketType;
	String m_sockObjId;
	String m_sockId;

	public NetpCanvasPlug(String id, NetpCanvasObject owner) {
		super(id, owner);
	}

	/**
	 * The type of socket this plug goes into.
	 */
	void setSocketType(String t) {
		m_socketType = t;
	}

	void setSocket(String objId, String sockId) {
		m_sockObjId = objId;
		m_sockId = sockId;
	}

	/**
	 * The id of the object whose socket holds this plug, or null.
	 */
	public String getSocketId() {
		return m_sockObjId;
	}

	NetpCanvasSocket findSocket() {
		NetpCanvasSubObject so = findSubObject(m_sockObjId, m_sockId);
		return (so instanceof NetpCanvasSocket) ? (NetpCanvasSocket) so : null;
	}

	/**
	 * "disconnect" leaves the socket; "forcemove" moves this end to the socket.
	 */
	public void receiveCmd(String cmd) {
		NetpCanvasSocket s = findSocket();
		if ("disconnect".equals(cmd)) {
			if (s != null) s.removePlug(m_owner.getId(), m_id);
			setSocket(null, null);
		} else if ("forcemove".equals(cmd) && s != null) {
			Point pos = s.m_owner.getSubObjPosition(s.m_id);
			if (pos != null) m_owner.moveSubObjectTo(m_id, pos);
		}
	}

	public String toString() {
		return NetpCanvasObject.stringToString("o", m_sockObjId)
				+ NetpCanvasObject.stringToString("s", m_sockId);
	}

	void setInit(NetpCanvasObjectParser ps) {
		setSocket(ps.getStringValue("o"), ps.getStringValue("s"));
	}
}
