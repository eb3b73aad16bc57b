/*
 * Stand-in for the drawing library the project uses (not served by any registry): a panel that
 * holds, draws, edits and saves canvas objects.
 */
package netp.canvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import netp.xml.BuildNode;
import netp.xml.BuildTree;
import netp.xml.ParseNode;

/**
 * Objects keep model coordinates; they are drawn scaled by the zoom (100% or less). rectView
 * is the drawn area: its origin stays at 0,0 (the scroll pane around the canvas scrolls it),
 * so mouse points and drawn points share one space. The model size is set by Change Size and
 * autoSize.
 */
public class NetpCanvas extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	static final int[] ZOOMS = { 100, 75, 50, 25 };

	/** The frame that hosts the canvas. */
	protected Component m_par;
	public Rectangle rectView = new Rectangle(0, 0, 0, 0);
	public NetpCanvasHandler m_hd;
	protected Vector<NetpCanvasObject> m_objs = new Vector<NetpCanvasObject>();
	protected NetpPopupMenu m_menu;
	protected NetpPopupMenu m_groupmenu;
	protected JMenuItem mchangesize;
	protected JMenu m_mzoom;

	int m_zoom = 100;
	int m_width = 800, m_height = 600;
	int m_lastid = 0;
	Vector<NetpCanvasObject> m_group = new Vector<NetpCanvasObject>();
	JMenuItem[] m_zoomitems = new JMenuItem[ZOOMS.length];
	JMenuItem m_groupdelete;

	public NetpCanvas(Component host) {
		m_par = host;
		setBackground(Color.white);
		m_hd = new NetpCanvasHandler(this);
		addMouseListener(m_hd);
		addMouseMotionListener(m_hd);

		m_menu = new NetpPopupMenu();
		m_groupmenu = new NetpPopupMenu();
		mchangesize = new JMenuItem("Change Size");
		mchangesize.addActionListener(this);
		m_mzoom = new JMenu("Zoom");
		for (int i = 0; i < ZOOMS.length; i++) {
			m_zoomitems[i] = new JMenuItem(ZOOMS[i] + "%");
			m_zoomitems[i].addActionListener(this);
			m_mzoom.add(m_zoomitems[i]);
		}
		init_menu();
		init_group_menu();
		updateSize();
	}

	/**
	 * The parent of the canvas's message dialogs.
	 */
	public Component getHost() {
		return m_par;
	}

	protected void init_menu() {
		m_menu.add(mchangesize);
		m_menu.add(m_mzoom);
	}

	protected void init_group_menu() {
		m_groupdelete = new JMenuItem("Delete");
		m_groupdelete.addActionListener(this);
		m_groupmenu.add(m_groupdelete);
	}

	//// coordinates

	int toDrawD(int d) {
		return d * m_zoom / 100;
	}

	Point toModel(Point p) {
		return new Point((p.x + rectView.x) * 100 / m_zoom, (p.y + rectView.y) * 100 / m_zoom);
	}

	void updateSize() {
		rectView.setSize(toDrawD(m_width), toDrawD(m_height));
		setPreferredSize(rectView.getSize());
		revalidate();
		repaint();
	}

	/**
	 * Sizes the canvas to its objects plus mx, my, so the scroll pane around it scrolls to them.
	 */
	public void autoSize(int mx, int my) {
		Rectangle r = getObjectsBound();
		m_width = r.x + r.width + mx;
		m_height = r.y + r.height + my;
		updateSize();
	}

	Rectangle getObjectsBound() {
		Rectangle r = new Rectangle();
		for (int i = 0; i < m_objs.size(); i++)
			r.add(m_objs.elementAt(i).getBound());
		return r;
	}

	public void updateData() {
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (int i = 0; i < m_objs.size(); i++) {
			NetpCanvasObject o = m_objs.elementAt(i);
			g.setColor(o.getColor());
			o.draw(g);
		}
	}

	/**
	 * An arrow head at to, on the line from from (model points), len model units long: open
	 * for style 0, filled for style 2 (other styles draw as 0).
	 */
	public void drawArrow(Graphics g, Point from, Point to, int len, int style) {
		double a = Math.atan2(to.y - from.y, to.x - from.x);
		if (from.equals(to)) return;
		int tx = toDrawD(to.x) - rectView.x, ty = toDrawD(to.y) - rectView.y;
		double d = toDrawD(len);
		int[] xs = { tx, (int) Math.round(tx - d * Math.cos(a - 0.4)), (int) Math.round(tx - d * Math.cos(a + 0.4)) };
		int[] ys = { ty, (int) Math.round(ty - d * Math.sin(a - 0.4)), (int) Math.round(ty - d * Math.sin(a + 0.4)) };
		if (style == 2) {
			g.fillPolygon(xs, ys, 3);
		} else {
			g.drawLine(xs[0], ys[0], xs[1], ys[1]);
			g.drawLine(xs[0], ys[0], xs[2], ys[2]);
		}
	}

	/**
	 * The abstract shapes have no line kind, and nothing in the project asks for them (see
	 * NetpCanvasObject.GetAbsShape), so an arrow adds none.
	 */
	public void setAbsArrow(Vector v, Point from, Point to, int len, int style, Color c) {
	}

	//// objects

	public int getObjNum() {
		return m_objs.size();
	}

	public NetpCanvasObject getCanvasObject(int i) {
		return m_objs.elementAt(i);
	}

	public NetpCanvasObject findObjectById(String id) {
		if (id == null) return null;
		for (int i = 0; i < m_objs.size(); i++)
			if (id.equals(m_objs.elementAt(i).getId())) return m_objs.elementAt(i);
		return null;
	}

	/**
	 * The object within 4 drawn pixels of the mouse point p, the nearest one (the latest added
	 * on a tie), or null.
	 */
	public NetpCanvasObject findClickedObject(Point p) {
		Point mp = toModel(p);
		NetpCanvasObject best = null;
		int bestd = 4 * 100 / m_zoom;
		for (int i = 0; i < m_objs.size(); i++) {
			int d = m_objs.elementAt(i).toPointDistance(mp);
			if (d <= bestd) {
				best = m_objs.elementAt(i);
				bestd = d;
			}
		}
		return best;
	}

	String newId() {
		String id;
		do {
			id = String.valueOf(++m_lastid);
		} while (findObjectById(id) != null);
		return id;
	}

	/**
	 * The class of a saved or new object by its type; null for a type the canvas doesn't know.
	 */
	public String getClassName(String type) {
		if ("polyline".equals(type)) return "netp.canvas.NetpPolyLine";
		if ("rect".equals(type)) return "netp.canvas.NetpRect";
		if ("label".equals(type)) return "netp.canvas.NetpLabel";
		return null;
	}

	NetpCanvasObject makeObject(String className) {
		try {
			NetpCanvasObject o = (NetpCanvasObject) Class.forName(className).getDeclaredConstructor().newInstance();
			o.m_par = this;
			return o;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Makes an object of the class, with a new id, at the last popup point; null when the class
	 * can't be made.
	 */
	protected NetpCanvasObject addNewObject(String className) {
		NetpCanvasObject o = makeObject(className);
		if (o == null) return null;
		o.m_id = newId();
		o.dragTo(new Point(0, 0), toModel(m_hd.getLastPoint()));
		m_objs.add(o);
		return o;
	}

	protected void addNewObjectMenuItem(String label, final String className) {
		JMenuItem mi = new JMenuItem(label);
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewObject(className);
				repaint();
			}
		});
		m_menu.add(mi);
	}

	public void deleteObject(NetpCanvasObject o) {
		m_objs.remove(o);
		m_group.remove(o);
		repaint();
	}

	public void deleteAllObject() {
		m_objs.clear();
		m_group.clear();
		repaint();
	}

	/**
	 * Puts the plug plugId of object plugObjId into the socket socketId of object objId, when
	 * both exist and their types fit.
	 */
	public void plugIn(String objId, String socketId, String plugObjId, String plugId) {
		NetpCanvasObject o = findObjectById(objId);
		NetpCanvasObject po = findObjectById(plugObjId);
		if (o == null || po == null) return;
		NetpCanvasSubObject s = o.findSubObjectById(socketId);
		NetpCanvasSubObject p = po.findSubObjectById(plugId);
		if (!(s instanceof NetpCanvasSocket) || !(p instanceof NetpCanvasPlug)) return;
		NetpCanvasSocket sock = (NetpCanvasSocket) s;
		NetpCanvasPlug plug = (NetpCanvasPlug) p;
		if (!sock.fits(plug)) return;
		plug.receiveCmd("disconnect");
		sock.addPlug(plugObjId, plugId);
		plug.setSocket(objId, socketId);
	}

	//// selection

	public void initSelectGroup() {
		for (int i = 0; i < m_group.size(); i++)
			m_group.elementAt(i).isSelected = false;
		m_group.clear();
	}

	public void addGroupSelectObject(NetpCanvasObject o) {
		if (!m_group.contains(o)) m_group.add(o);
		o.isSelected = true;
	}

	/**
	 * A press on an object of the selection keeps it; otherwise the object alone (or nothing)
	 * becomes the selection.
	 */
	void select(NetpCanvasObject o) {
		if (o == null || !m_group.contains(o)) {
			initSelectGroup();
			if (o != null) addGroupSelectObject(o);
		}
		repaint();
	}

	/**
	 * Moves every selected object, then lets each re-plug its line ends, so a link between two
	 * moved objects ends up on both sockets.
	 */
	void dragSelection(Point from, Point to) {
		for (int i = 0; i < m_group.size(); i++)
			m_group.elementAt(i).dragTo(from, to);
		for (int i = 0; i < m_group.size(); i++)
			m_group.elementAt(i).sendSubObjCommand("forcemove");
		repaint();
	}

	void showMenuAt(NetpCanvasObject o, Point p) {
		if (o != null && m_group.size() > 1 && m_group.contains(o)) {
			m_groupmenu.show(this, p.x, p.y);
			return;
		}
		select(o);
		if (o != null)
			o.showMenu(p);
		else
			m_menu.show(this, p.x, p.y);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == mchangesize) changeSize();
		for (int i = 0; i < ZOOMS.length; i++) {
			if (src == m_zoomitems[i]) {
				m_zoom = ZOOMS[i];
				updateSize();
			}
		}
		if (src == m_groupdelete) {
			Vector<NetpCanvasObject> v = new Vector<NetpCanvasObject>(m_group);
			for (int i = 0; i < v.size(); i++)
				if (m_objs.contains(v.elementAt(i))) v.elementAt(i).deleteMe();
			initSelectGroup();
			repaint();
		}
	}

	/**
	 * Asks for the size in model units as "width x height".
	 */
	void changeSize() {
		String s = JOptionPane.showInputDialog(getHost(), "Canvas size (width x height):",
				m_width + " x " + m_height);
		if (s == null) return;
		String[] p = s.trim().split("[^0-9]+");
		try {
			int w = Integer.parseInt(p[0]), h = Integer.parseInt(p[1]);
			if (w > 0 && h > 0) {
				m_width = w;
				m_height = h;
				updateSize();
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(getHost(), "Please give two whole numbers, e.g. 800 x 600.");
		}
	}

	//// saved form

	/**
	 * Every object becomes one node under the tree's current node: its type as the tag and its
	 * saved form as the value.
	 */
	public void saveDocument(BuildTree bt) {
		for (int i = 0; i < m_objs.size(); i++) {
			NetpCanvasObject o = m_objs.elementAt(i);
			bt.appendChild(new BuildNode(o.getType(), o.toString()));
		}
	}

	/**
	 * Rebuilds the objects that saveDocument wrote under nd, skipping types the canvas doesn't
	 * know, and grows the canvas to hold them.
	 */
	public void parseNode(ParseNode nd) {
		for (int s = nd.getChildNum(), i = 0; i < s; i++) {
			ParseNode c = nd.getChild(i);
			String cn = getClassName(c.getTag());
			if (cn == null) continue;
			NetpCanvasObject o = makeObject(cn);
			if (o == null) continue;
			o.setInit(new NetpCanvasObjectParser(c.getValue()));
			if (o.m_id == null || findObjectById(o.m_id) != null) o.m_id = newId();
			m_objs.add(o);
		}
		Rectangle r = getObjectsBound();
		m_width = Math.max(m_width, r.x + r.width + 20);
		m_height = Math.max(m_height, r.y + r.height + 20);
		updateSize();
	}
}
