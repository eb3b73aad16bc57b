package berp.frame;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import netp.canvas.NetpCanvas;

/**
 * An internal frame of the desktop, titled by the object it shows, with a canvas in a scroll
 * pane. Closing hides the frame.
 */
public class BerpInterFrame extends JInternalFrame implements InternalFrameListener {
	private static final long serialVersionUID = 1L;
	NetpCanvas cvs;
	JScrollPane pl;
	JViewport vp;

	public BerpInterFrame(Object o){
		super(o.toString(), true, true, true, true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setSize(600, 400);
		initConPanel();
	}

	/**
	 * Builds the content pane; subclasses build their whole pane, scroll pane included.
	 */
	void initConPanel(){
		pl = new JScrollPane();
		vp = pl.getViewport();
		setContentPane(pl);
		addInternalFrameListener(this);
	}

	public void setCanvas(NetpCanvas c){
		cvs = c;
		vp.setView(c);
	}

	public NetpCanvas getCanvas(){
		return cvs;
	}

	/**
	 * Run frames dock their controls (true) or float them in a frame of their own (false); other
	 * frames have none.
	 */
	public void showControlPanel(boolean show){
	}

	public void internalFrameOpened(InternalFrameEvent e){
	}

	public void internalFrameClosing(InternalFrameEvent e){
	}

	public void internalFrameClosed(InternalFrameEvent e){
	}

	public void internalFrameIconified(InternalFrameEvent e){
	}

	public void internalFrameDeiconified(InternalFrameEvent e){
	}

	public void internalFrameActivated(InternalFrameEvent e){
	}

	public void internalFrameDeactivated(InternalFrameEvent e){
	}
}
