/*
 * Stand-in for the drawing library the project uses (not served by any registry): a part of a
 * canvas object that others connect to (a socket) or that connects (a plug).
 */
package netp.canvas;

public abstract class NetpCanvasSubObject {
	String m_id;
	NetpCanvasObject m_owner;
	String m_type;

	public NetpCanvasSubObject(String id, NetpCanvasObject owner) {
		m_id = id;
		m_owner = owner;
	}

	public void setSubObjType(String t) {
		m_type = t;
	}

	/**
	 * The sub-object subId of the object objId on the owner's canvas, or null.
	 */
	NetpCanvasSubObject findSubObject(String objId, String subId) {
		if (objId == null || m_owner.m_par == null) return null;
		NetpCanvasObject o = m_owner.m_par.findObjectById(objId);
		return o == null ? null : o.findSubObjectById(subId);
	}

	public abstract void receiveCmd(String cmd);

	/**
	 * The saved form, read back by setInit.
	 */
	public abstract String toString();

	abstract void setInit(NetpCanvasObjectParser ps);
}
