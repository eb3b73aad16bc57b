/*
 * Stand-in for the drawing library the project uses (not served by any registry): a rectangle
 * on a canvas.
 */
package netp.canvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * p0 is the top-left corner and p2 the bottom-right one, in model units.
 */
public class NetpRect extends NetpCanvasObject {
	protected Point p0 = new Point(0, 0);
	protected Point p2 = new Point(100, 60);

	boolean m_isDoubleLine = false;
	boolean m_hasShade = false;
	boolean m_isFilled = false;
	Color m_bgcolor = Color.white;

	public NetpRect() {
		type = "rect";
	}

	public void setIsDoubleLine(boolean b) {
		m_isDoubleLine = b;
	}

	public void setHasShade(boolean b) {
		m_hasShade = b;
	}

	public void setIsFilled(boolean b) {
		m_isFilled = b;
	}

	public void setBGColor(Color c) {
		m_bgcolor = c;
	}

	/**
	 * Shade (a gray copy 3 pixels down and right), fill, outline, an inner outline for a double
	 * line, and corner marks when selected.
	 */
	public void draw(Graphics g) {
		int x = getDrawX(p0.x), y = getDrawY(p0.y);
		int w = getDrawD(p2.x - p0.x), h = getDrawD(p2.y - p0.y);
		if (m_hasShade) {
			g.setColor(Color.gray);
			g.fillRect(x + 3, y + 3, w, h);
		}
		if (m_isFilled) {
			g.setColor(m_bgcolor);
			g.fillRect(x, y, w, h);
		}
		g.setColor(getColor());
		g.drawRect(x, y, w, h);
		if (m_isDoubleLine) g.drawRect(x + 2, y + 2, w - 4, h - 4);
		if (isSelected) {
			g.fillRect(x - 2, y - 2, 5, 5);
			g.fillRect(x + w - 2, y - 2, 5, 5);
			g.fillRect(x - 2, y + h - 2, 5, 5);
			g.fillRect(x + w - 2, y + h - 2, 5, 5);
		}
	}

	Rectangle getBound() {
		return new Rectangle(p0.x, p0.y, p2.x - p0.x, p2.y - p0.y);
	}

	public int toPointDistance(Point p) {
		return rectDistance(getBound(), p);
	}

	public void dragTo(Point from, Point to) {
		p0.translate(to.x - from.x, to.y - from.y);
		p2.translate(to.x - from.x, to.y - from.y);
	}

	public String toString() {
		return super.toString() + intToString("x0", p0.x) + intToString("y0", p0.y)
				+ intToString("x2", p2.x) + intToString("y2", p2.y);
	}

	public void setInit(NetpCanvasObjectParser ps) {
		super.setInit(ps);
		p0.setLocation(ps.getIntValue("x0"), ps.getIntValue("y0"));
		p2.setLocation(ps.getIntValue("x2"), ps.getIntValue("y2"));
	}
}
