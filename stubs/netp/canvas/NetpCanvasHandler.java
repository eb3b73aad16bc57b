/*
 * Stand-in for the drawing library the project uses (not served by any registry): the mouse
 * handler of a NetpCanvas.
 */
package netp.canvas;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * A press selects (a left press on empty space clears the selection) and a drag moves the
 * selection; a right press shows the menu of the object under the mouse, of the group it
 * belongs to, or of the canvas. The last point is that of the last press, in mouse (drawn)
 * coordinates: new objects are placed there.
 */
public class NetpCanvasHandler extends MouseAdapter implements MouseMotionListener {
	NetpCanvas m_cvs;
	Point m_lastp = new Point(0, 0);
	Point m_dragp;

	public NetpCanvasHandler(NetpCanvas cvs) {
		m_cvs = cvs;
	}

	public void setLastP(Point p) {
		m_lastp = new Point(p);
	}

	public Point getLastPoint() {
		return m_lastp;
	}

	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		setLastP(p);
		m_dragp = null;
		NetpCanvasObject o = m_cvs.findClickedObject(p);
		if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
			m_cvs.showMenuAt(o, p);
			return;
		}
		m_cvs.select(o);
		if (o != null) m_dragp = m_cvs.toModel(p);
	}

	public void mouseDragged(MouseEvent e) {
		if (m_dragp == null) return;
		Point p = m_cvs.toModel(e.getPoint());
		m_cvs.dragSelection(m_dragp, p);
		m_dragp = p;
	}

	public void mouseReleased(MouseEvent e) {
		m_dragp = null;
	}

	public void mouseMoved(MouseEvent e) {
	}
}
