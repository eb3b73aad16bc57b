/*
 * Stand-in for the drawing library the project uses (not served by any registry): the base of
 * every object that lies on a NetpCanvas.
 */
package netp.canvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Points are kept in model coordinates; getDrawX, getDrawY and getDrawD turn them into drawn
 * ones by the canvas's zoom. Sub-objects (sockets and plugs) are named in m_sub_obj_list and
 * found by findSubObjectById.
 */
public abstract class NetpCanvasObject implements ActionListener {
	protected String type;
	protected NetpCanvas m_par;
	protected NetpPopupMenu m_menu;
	protected Vector m_sub_obj_list = new Vector();
	protected boolean isSelected = false;

	String m_id;
	Color m_color = Color.black;
	JMenuItem m_delete;

	public String getId() {
		return m_id;
	}

	public String getType() {
		return type;
	}

	public Color getColor() {
		return m_color;
	}

	public int getDrawX(int x) {
		return m_par.toDrawD(x) - m_par.rectView.x;
	}

	public int getDrawY(int y) {
		return m_par.toDrawD(y) - m_par.rectView.y;
	}

	public int getDrawD(int d) {
		return m_par.toDrawD(d);
	}

	public abstract void draw(Graphics g);

	/**
	 * The distance in model units from p to the object, 0 when p is on or inside it.
	 */
	public abstract int toPointDistance(Point p);

	/**
	 * Moves the object by to minus from.
	 */
	public abstract void dragTo(Point from, Point to);

	/**
	 * The area the object covers, in model units.
	 */
	abstract Rectangle getBound();

	static int rectDistance(Rectangle r, Point p) {
		int dx = Math.max(0, Math.max(r.x - p.x, p.x - (r.x + r.width)));
		int dy = Math.max(0, Math.max(r.y - p.y, p.y - (r.y + r.height)));
		return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	/**
	 * The base menu offers Delete; subclasses add their items around it.
	 */
	protected void init_menu() {
		m_delete = new JMenuItem("Delete");
		m_delete.addActionListener(this);
		m_menu.add(m_delete);
	}

	/**
	 * p is a mouse point on the canvas.
	 */
	public void showMenu(Point p) {
		if (m_menu == null) {
			m_menu = new NetpPopupMenu();
			init_menu();
		}
		m_menu.show(m_par, p.x, p.y);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_delete) deleteMe();
	}

	public void deleteMe() {
		String res = canDeleteMe();
		if (res != null) {
			JOptionPane.showMessageDialog(m_par.getHost(), res, "Can't delete",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		beforeDeleteMe();
		m_par.deleteObject(this);
		afterDeleteMe();
	}

	/**
	 * null when the object may be deleted, else the reason it may not.
	 */
	public String canDeleteMe() {
		return null;
	}

	protected void beforeDeleteMe() {
	}

	protected void afterDeleteMe() {
	}

	//// sub-objects

	public NetpCanvasSubObject findSubObjectById(String id) {
		return null;
	}

	/**
	 * Where the sub-object sits, in model units; null for none.
	 */
	public Point getSubObjPosition(String id) {
		return null;
	}

	/**
	 * Moves the part of this object that carries the sub-object to p; only lines have such
	 * parts (their plugged ends).
	 */
	void moveSubObjectTo(String id, Point p) {
	}

	public void sendSubObjCommand(String cmd) {
		for (int s = m_sub_obj_list.size(), i = 0; i < s; i++) {
			NetpCanvasSubObject so = findSubObjectById((String) m_sub_obj_list.elementAt(i));
			if (so != null) so.receiveCmd(cmd);
		}
	}

	/**
	 * Sockets and plugs have no look of their own: the lines they join show them.
	 */
	protected void drawSubObject(Graphics g) {
	}

	/**
	 * One piece per sub-object, named "@" and its id, so no name of the object itself clashes.
	 */
	protected String subObjectToString() {
		StringBuffer sb = new StringBuffer();
		for (int s = m_sub_obj_list.size(), i = 0; i < s; i++) {
			String id = (String) m_sub_obj_list.elementAt(i);
			NetpCanvasSubObject so = findSubObjectById(id);
			if (so != null) sb.append(stringToString("@" + id, so.toString()));
		}
		return sb.toString();
	}

	protected void subObjectSetInit(NetpCanvasObjectParser ps) {
		for (int s = m_sub_obj_list.size(), i = 0; i < s; i++) {
			String id = (String) m_sub_obj_list.elementAt(i);
			NetpCanvasSubObject so = findSubObjectById(id);
			String v = ps.getStringValue("@" + id);
			if (so != null && v != null) so.setInit(new NetpCanvasObjectParser(v));
		}
	}

	//// saved form

	/**
	 * The saved form: subclasses append their own pieces to it.
	 */
	public String toString() {
		return stringToString("id", m_id);
	}

	public void setInit(NetpCanvasObjectParser ps) {
		m_id = ps.getStringValue("id");
	}

	/**
	 * One named value as "name#length#value" (see NetpCanvasObjectParser); a null value writes
	 * nothing, so it reads back as null.
	 */
	public static String stringToString(String name, String value) {
		if (value == null) return "";
		return name + "#" + value.length() + "#" + value;
	}

	public static String intToString(String name, int value) {
		return stringToString(name, String.valueOf(value));
	}

	public static String booleanToString(String name, boolean value) {
		return stringToString(name, String.valueOf(value));
	}

	/**
	 * Nothing in the project asks for the abstract shapes of an object (only overrides call
	 * this), so the base gives none.
	 */
	public Vector GetAbsShape() {
		return new Vector();
	}
}
