/*
 * Temporary mouse handler that lets the user pick a parent for one method on the edit canvas.
 * Mouse motion feeds the pointer to the canvas's normal handler and repaints, and a press ends the
 * search through findPar.
 */
package berp.canvas;

import berp.canvasobj.BerpMethod;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import netp.canvas.NetpCanvasObject;

class BerpSearchParHandler extends MouseAdapter implements MouseMotionListener{

	BerpTreeEditCanvas m_cvs;	
	BerpMethod m_chd;
	
	public BerpSearchParHandler(BerpTreeEditCanvas cvs, BerpMethod gm){
		m_cvs = cvs;	
		m_chd = gm;
	}
	
    public void mouseMoved(MouseEvent e){
    	m_cvs.m_hd.setLastP(e.getPoint());
    	m_cvs.repaint();
    }
    
	public void mouseDragged(MouseEvent e){
		;//do nothing
    }

	/**
	 * Empty space, or any object that is not a method, is passed as null, which findPar treats as
	 * a cancelled pick.
	 */
	public void mousePressed(MouseEvent e){
		NetpCanvasObject p_obj = m_cvs.findClickedObject(e.getPoint());
		if (p_obj == null){
			m_cvs.findPar(null, m_chd);
			return;
		}
		if (p_obj.getType().equals("berpmethod")){
			m_cvs.findPar((BerpMethod) p_obj, m_chd);
			return;
		}
		m_cvs.findPar(null, m_chd);
		return;
	}
	
}
