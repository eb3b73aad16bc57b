/*
 * Stand-in for the drawing library the project uses (not served by any registry): a line of one
 * or more segments on a canvas, whose ends may be plugs.
 */
package netp.canvas;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * p0 is the tail, then come the mid points, then p2, the head. m_inter_num is the segment that
 * carries an arrow: the last one, from getPoint(m_inter_num) to getPoint(m_inter_num + 1).
 */
public class NetpPolyLine extends NetpCanvasObject {
	protected Point p0 = new Point(0, 0);
	protected Point p2 = new Point(80, 0);
	protected int m_inter_num = 0;
	protected NetpCanvasPlug m_head_plug;
	protected NetpCanvasPlug m_tail_plug;

	Vector<Point> m_mids = new Vector<Point>();

	public NetpPolyLine() {
		type = "polyline";
	}

	public Point getPoint(int i) {
		if (i <= 0) return p0;
		if (i > m_mids.size()) return p2;
		return m_mids.elementAt(i - 1);
	}

	int getPointNum() {
		return m_mids.size() + 2;
	}

	public void removeAllMidPoint() {
		m_mids.clear();
		m_inter_num = 0;
	}

	/**
	 * Makes the head a plug of type plugType that goes into sockets of type socketType.
	 */
	public void setHeadPlug(String plugType, String socketType) {
		m_head_plug = makePlug("head_plug", plugType, socketType);
	}

	public void setTailPlug(String plugType, String socketType) {
		m_tail_plug = makePlug("tail_plug", plugType, socketType);
	}

	NetpCanvasPlug makePlug(String id, String plugType, String socketType) {
		NetpCanvasPlug p = new NetpCanvasPlug(id, this);
		p.setSubObjType(plugType);
		p.setSocketType(socketType);
		m_sub_obj_list.add(id);
		return p;
	}

	public NetpCanvasSubObject findSubObjectById(String id) {
		if ("head_plug".equals(id)) return m_head_plug;
		if ("tail_plug".equals(id)) return m_tail_plug;
		return null;
	}

	/**
	 * A plug's position is its end of the line.
	 */
	public Point getSubObjPosition(String id) {
		if ("head_plug".equals(id)) return new Point(p2);
		if ("tail_plug".equals(id)) return new Point(p0);
		return null;
	}

	void moveSubObjectTo(String id, Point p) {
		if ("head_plug".equals(id)) p2.setLocation(p);
		if ("tail_plug".equals(id)) p0.setLocation(p);
	}

	public void draw(Graphics g) {
		for (int i = 0; i + 1 < getPointNum(); i++) {
			Point a = getPoint(i), b = getPoint(i + 1);
			g.drawLine(getDrawX(a.x), getDrawY(a.y), getDrawX(b.x), getDrawY(b.y));
		}
	}

	Rectangle getBound() {
		Rectangle r = new Rectangle(p0);
		for (int i = 1; i < getPointNum(); i++)
			r.add(getPoint(i));
		return r;
	}

	public int toPointDistance(Point p) {
		double d = Double.MAX_VALUE;
		for (int i = 0; i + 1 < getPointNum(); i++) {
			Point a = getPoint(i), b = getPoint(i + 1);
			d = Math.min(d, Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y));
		}
		return (int) Math.round(d);
	}

	public void dragTo(Point from, Point to) {
		for (int i = 0; i < getPointNum(); i++)
			getPoint(i).translate(to.x - from.x, to.y - from.y);
	}

	/**
	 * The points as "n" and then "x0", "y0", "x1"... from the tail to the head.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(intToString("n", getPointNum()));
		for (int i = 0; i < getPointNum(); i++) {
			sb.append(intToString("x" + i, getPoint(i).x));
			sb.append(intToString("y" + i, getPoint(i).y));
		}
		return sb.toString();
	}

	public void setInit(NetpCanvasObjectParser ps) {
		super.setInit(ps);
		int n = ps.getIntValue("n");
		if (n < 2) return;
		removeAllMidPoint();
		p0.setLocation(ps.getIntValue("x0"), ps.getIntValue("y0"));
		for (int i = 1; i < n - 1; i++)
			m_mids.add(new Point(ps.getIntValue("x" + i), ps.getIntValue("y" + i)));
		p2.setLocation(ps.getIntValue("x" + (n - 1)), ps.getIntValue("y" + (n - 1)));
		m_inter_num = m_mids.size();
	}
}
