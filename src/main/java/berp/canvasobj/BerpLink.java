/*
 * Draws a link between two method boxes on the tree canvas and resolves its ends back to those
 * boxes. The head plug fits a box's input socket and the tail plug a box's output socket, so
 * getSource follows the tail to the parent and getTarget follows the head to the child. The
 * drawing style comes from m_iLinkType, set through setLinkType.
 */
package berp.canvasobj;

import berp.canvas.BerpTreeEditCanvas;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JOptionPane;

import netp.canvas.NetpCanvasObjectParser;
import netp.canvas.NetpPolyLine;
import netp.canvas.NetpPopupMenu;

public class BerpLink extends NetpPolyLine{
	
	public static final int NORMAL_LINK=1;
	public static final int LEAF_LINK=2;
	public static final int TIGHT_LINK=3;
	public static final int AND_LINK=4;
	public static final int OR_LINK=5;
	public static final int FORBID_LINK=6;	

	int m_iLinkType ;
	public void setLinkType(int t){
		// Zero is mapped to NORMAL_LINK; any other value is stored as given, and one outside 1 to
		// 6 matches no case in draw, so only the selection boxes and sub objects are painted.
		if (t==0) t=NORMAL_LINK;
		m_iLinkType=t;
	}
	public BerpLink() {
		type="berplink" ;
		setHeadPlug("gseinplug", "gseinsocket");
		setTailPlug("gseoutplug","gseoutsocket") ;
		m_iLinkType=NORMAL_LINK ;
	}
	public void showMenu(Point p){
		if (m_menu==null){
			m_menu=new NetpPopupMenu() ;
			init_menu() ;			
		}		
		super.showMenu(p) ;
	}
	protected void drawArrow(Graphics g,Point pa,Point pb,int len){
		m_par.drawArrow(g,
				pa,
				pb,
				len,
				0);
	}
	public void draw(Graphics g){
		int len=10 ;
		// The first three styles draw the full polyline and put arrows on the segment after
		// m_inter_num; the other three ignore mid points and draw straight from p0 to p2.
		switch (m_iLinkType){
		case(NORMAL_LINK):{
			super.draw(g) ;
			m_par.drawArrow(g,
							getPoint(m_inter_num),
							getPoint(m_inter_num+1), 
							len,
							0);
			break ;
		}			
		case(LEAF_LINK):{
			super.draw(g) ;
			m_par.drawArrow(g,
					getPoint(m_inter_num),
					getPoint(m_inter_num+1), 
					len,
					0);
			// A second arrow, style 2, sits on the first segment and points back at the start
			// point.
			m_par.drawArrow(g,getPoint(1),getPoint(0),len,2) ;
			
			break ;
		}
		case(TIGHT_LINK):{
			super.draw(g) ;			
			m_par.drawArrow(g,
					getPoint(m_inter_num),
					getPoint(m_inter_num+1), 
					len,
					2);
			break ;
		}
		case(AND_LINK):{
			g.drawLine(	getDrawX(p0.x)-getDrawD(2),
						getDrawY(p0.y),
						getDrawX(p2.x)-getDrawD(2),
						getDrawY(p2.y)) ;
			g.drawLine(	getDrawX(p0.x)+getDrawD(2),
						getDrawY(p0.y),
						getDrawX(p2.x)+getDrawD(2),
						getDrawY(p2.y)) ;
			break ;
		}
		case(OR_LINK):{
			// The zigzag begins 4 units above the mid point and spans 8: out to the right by 3,
			// across to the left by 3, then back to the centre at y1.
			int x0=getDrawX((p0.x+p2.x)/2) ;
			int y0=getDrawY((p0.y+p2.y)/2-4) ;
			int y1=y0+getDrawD(8) ;
			g.drawLine(	getDrawX(p0.x),getDrawY(p0.y),x0,y0) ;
			g.drawLine(	x0,y0,x0+getDrawD(3),y0+getDrawD(2)) ;
			g.drawLine(	x0+getDrawD(3),y0+getDrawD(2),
						x0-getDrawD(3),y0+getDrawD(6)) ;
			g.drawLine(	x0-getDrawD(3),y0+getDrawD(6),x0,y1) ;
			g.drawLine(	x0,y1,getDrawX(p2.x),getDrawY(p2.y)) ;
			break ;
		}
		case(FORBID_LINK):{
			int x0=getDrawX((p0.x+p2.x)/2) ;
			// Two horizontal bars, 10 units wide and 4 apart, sit between the two halves of the
			// line.
			int y0=getDrawY((p0.y+p2.y)/2-2) ;
			int y1=y0+getDrawD(4) ;
			g.drawLine(getDrawX(p0.x), getDrawY(p0.y),x0,y0) ;
			g.drawLine(x0-getDrawD(5),y0,x0+getDrawD(5),y0) ;
			g.drawLine(x0-getDrawD(5),y1,x0+getDrawD(5),y1) ;
			g.drawLine(x0,y1,getDrawX(p2.x), getDrawY(p2.y)) ;
			break ;			
		}
		}
		if (isSelected){
			g.drawRect(getDrawX(p0.x)-3,getDrawY(p0.y)-3,5,5) ;
			g.drawRect(getDrawX(p2.x)-3,getDrawY(p2.y)-3,5,5) ;
		}
		drawSubObject(g); 
	}
	public String toString() {
		String s = super.toString()+
			subObjectToString() ;		 
		return s ;
	}
	public void setInit(NetpCanvasObjectParser ps)
	{
		super.setInit(ps);
		subObjectSetInit(ps);
	}
	public String getInputMethodId()
	{
		// The tail sits in the parent's output socket, so the input end is the parent.
		return m_tail_plug.getSocketId();
	}
	public String getOutputMethodId()
	{
		return m_head_plug.getSocketId();
	}
	protected void beforeDeleteMe() {
		m_head_plug.receiveCmd("disconnect");
		m_tail_plug.receiveCmd("disconnect");
	}
	public BerpMethod getSource()
	{
		String p_id=getInputMethodId();
		if (p_id==null) return null;
		return (BerpMethod)m_par.findObjectById(p_id);
	}
	public BerpMethod getTarget()
	{
		String p_id=getOutputMethodId();
		if (p_id==null) return null;
		return (BerpMethod)m_par.findObjectById(p_id);
	}	
	public BerpTreeEditCanvas getCanvas(){
		return (BerpTreeEditCanvas)m_par ;
	}
	public int toPointDistance(Point p) {
		return super.toPointDistance(p);
	}
	public Vector GetAbsShape() {
		Vector v=super.GetAbsShape() ;
		int len=10 ;
		// The exported arrow uses style 0 whatever the link type.
		m_par.setAbsArrow(v,
				getPoint(m_inter_num),
				getPoint(m_inter_num+1), 
				len,
				0,
				this.getColor());	
		return v ;
	}

	/**
	 * Only the start point moves and mid points stay; BerpMethod.dragTo calls this to keep each
	 * child link starting at the moved box's bottom middle.
	 */
	public void forceChangeP0(int x,int y){
		p0.x=x ;
		p0.y=y ;
	}
	public void deleteMe()
	{
		// A non-null message from canDeleteMe blocks the delete and is shown in an error dialog.
		String res=canDeleteMe();
		if (res!=null) {
			JOptionPane.showMessageDialog(m_par.getHost(),
					res,
					"Can't delete",JOptionPane.ERROR_MESSAGE);
			return ;
		}		
		beforeDeleteMe();
		m_par.deleteObject(this);
		afterDeleteMe();
	}
	public void unifyLink(int x1,int y1,int x2,int y2){
		// Mid points are dropped first so the link becomes one straight segment;
		// BerpMethod.unifyLink passes the parent's bottom middle and the child's top middle.
		removeAllMidPoint() ;
		p0.x=x1;
		p0.y=y1;			
		p2.x=x2 ;
		p2.y=y2;
	}

}
