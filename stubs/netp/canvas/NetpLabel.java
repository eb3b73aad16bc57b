/*
 * Stand-in for the drawing library the project uses (not served by any registry): a line of
 * text on a canvas, the object of the canvas menu's "Add Label".
 */
package netp.canvas;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * p0 is the top-left corner of the text, in model units; the text is 12 units high.
 */
public class NetpLabel extends NetpCanvasObject {
	static final int SIZE = 12;
	Point p0 = new Point(0, 0);
	String m_text = "Label";

	public NetpLabel() {
		type = "label";
	}

	public void draw(Graphics g) {
		g.setFont(new Font("Dialog", Font.PLAIN, Math.max(1, getDrawD(SIZE))));
		int x = getDrawX(p0.x), y = getDrawY(p0.y);
		g.drawString(m_text, x, y + g.getFontMetrics().getAscent());
		if (isSelected) {
			Rectangle r = getBound();
			g.drawRect(x - 1, y - 1, getDrawD(r.width) + 2, getDrawD(r.height) + 2);
		}
	}

	Rectangle getBound() {
		FontMetrics fm = m_par.getFontMetrics(new Font("Dialog", Font.PLAIN, SIZE));
		return new Rectangle(p0.x, p0.y, fm.stringWidth(m_text), fm.getHeight());
	}

	public int toPointDistance(Point p) {
		return rectDistance(getBound(), p);
	}

	public void dragTo(Point from, Point to) {
		p0.translate(to.x - from.x, to.y - from.y);
	}

	public String toString() {
		return super.toString() + intToString("x0", p0.x) + intToString("y0", p0.y)
				+ stringToString("text", m_text);
	}

	public void setInit(NetpCanvasObjectParser ps) {
		super.setInit(ps);
		p0.setLocation(ps.getIntValue("x0"), ps.getIntValue("y0"));
		if (ps.getStringValue("text") != null) m_text = ps.getStringValue("text");
	}
}
