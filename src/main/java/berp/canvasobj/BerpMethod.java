/*
 * Shows one behavior-tree node as a box with two centred text lines, the component name and the
 * behavior, and colours it by run status while the node runs. Each box owns a single input socket
 * for its parent link and a multi output socket for child links; parents and children are found by
 * looking up link ids on the canvas and following a link to its source or target. redrawTree lays
 * a subtree out children first, centres each parent over them, shifts boxes right against a
 * per-level left edge kept in a TreePos, then straightens every link. m_chds caches the children
 * for that pass, so getChild and getChildNum see only what the last initChild found.
 */
package berp.canvasobj;

import berp.BerpConfig;
import berp.canvas.BerpTreeCanvas;
import berp.canvas.BerpTreeEditCanvas;
import berp.data.BerpBehaviorTreeNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import netp.GUI.NetpGUIProvider;
import netp.absshape.AbsString;
import netp.canvas.NetpCanvasMultiSocket;
import netp.canvas.NetpCanvasObjectParser;
import netp.canvas.NetpCanvasSocket;
import netp.canvas.NetpCanvasSubObject;
import netp.canvas.NetpPopupMenu;
import netp.canvas.NetpRect;

public class BerpMethod extends NetpRect {
	public void setData(BerpBehaviorTreeNode nd) {
		m_nodedata = nd;
	}

	public String getComponentName() {
		return m_nodedata.getSysName();
	}

	public String getFunctionName() {
		return m_nodedata.getBhvString();
	}

	public int getMethodType() {
		return m_nodedata.getBhvType();
	}

	int m_xsep = 0;
	/**
	 * Shared by all boxes and indexed by point size: slots 1 to 14 are filled once, slot 0 stays
	 * null.
	 */
	static Font[] m_fonts = new Font[15];
	/**
	 * Children found by the last initChild; null before that, which getChildNum treats as no
	 * children.
	 */
	Vector m_chds;
	/**
	 * Set by Add Parent; while true, draw adds a dashed line to the canvas's last point.
	 * clearFindPar resets it.
	 */
	boolean m_isfindpar = false;
	JMenuItem m_adjust;
	JMenuItem m_sele;
	JMenuItem m_findpar;

	public BerpMethod() {
		type = "berpmethod";
		// Slot 14 is the last one the loop fills, so a non-null value there means the whole table
		// is ready.
		if (m_fonts[14] == null) {
			for (int i = 1; i < 15; i++)
				m_fonts[i] = new Font("Courier New", Font.PLAIN, i);
		}
		initSocks();
		m_menu = new NetpPopupMenu();
		init_menu();
	}

	BerpBehaviorTreeNode m_nodedata;

	public BerpBehaviorTreeNode getNodeData() {
		return m_nodedata;
	}

	public int getStringLength(String s, int fs) {
		Font font;
		// fs indexes m_fonts, so it must be a size from 1 to 14; the width is measured unscaled
		// and then scaled by getDrawD.
		font = m_fonts[fs];
		FontMetrics fm = m_par.getFontMetrics(font);
		return getDrawD(fm.stringWidth(s));
	}

	public void draw(Graphics g) {
		BerpTreeCanvas cvs = getCanvas();
		if (m_nodedata.getSysName().equals(cvs.getTreeName()))
			setIsDoubleLine(true);
		if (m_nodedata.isInRunningMode()) {
			int r_status = m_nodedata.getRunTimeStatus();
			// Status 0 draws a plain box; 1 to 4 fill it cyan, yellow, green or red with a shade;
			// any other value keeps the previous look.
			switch (r_status) {
			case 0: {
				setHasShade(false);
				setIsFilled(false);
				break;
			}
			case 1: {
				setHasShade(true);
				setIsFilled(true);
				setBGColor(Color.cyan);
				break;
			}
			case 2: {
				setHasShade(true);
				setIsFilled(true);
				setBGColor(Color.yellow);
				break;
			}
			case 3: {
				setHasShade(true);
				setIsFilled(true);
				setBGColor(Color.green);
				break;
			}
			case 4: {
				setHasShade(true);
				setIsFilled(true);
				setBGColor(Color.red);
				break;
			}
			}
		}
		super.draw(g);
		int x0 = getDrawX(p0.x);
		int y0 = getDrawY(p0.y);
		Font font = null;
		// At a scaled font size of 2 or less no text is drawn; a line of the text's scaled width
		// stands in for it. Zoomed in past 14, the font is derived at the scaled size.
		int fontSize = getDrawD(14);
		if (fontSize <= 2)
			fontSize = 0;
		else {
			font = fontSize < 15 ? m_fonts[fontSize] : m_fonts[14].deriveFont((float) fontSize);
			g.setFont(font);
		}
		// Widths are measured with the size-14 font in model units, so centring holds at any zoom:
		// for w = 120 and l = 80 the text starts (120 - 80) / 2 = 20 units from the left edge plus
		// m_xsep, then scaled.
		FontMetrics fm = m_par.getFontMetrics(m_fonts[14]);
		String com_name = m_nodedata.getFullSysName();
		int l = fm.stringWidth(com_name);
		int w = (p2.x - p0.x) - m_xsep;
		if (font != null) {
			g.drawString(com_name, x0 + getDrawD((w - l) / 2 + m_xsep), y0
					+ getDrawD(15));
		} else {
			int len = getStringLength(com_name, 14);
			g.drawLine(x0 + getDrawD((w - l) / 2 + m_xsep), y0 + getDrawD(15),
					x0 + getDrawD((w - l) / 2 + m_xsep) + len, y0
							+ getDrawD(15));
		}
		String sfun = m_nodedata.getFullBhvString();
		// The suffix is the whole quotient of getWaitingTime() by 1000, so 2500 shows as (2).
		if (m_nodedata.isInRunningMode() && m_nodedata.isWaiting())
			sfun += "(" + (m_nodedata.getWaitingTime() / 1000L) + ")";
		int l2 = fm.stringWidth(sfun);
		if (font != null) {
			g.drawString(sfun, x0 + getDrawD((w - l2) / 2 + m_xsep), y0
					+ getDrawD(32));
		} else {
			int len = getStringLength(sfun, 14);
			g.drawLine(x0 + getDrawD((w - l2) / 2 + m_xsep), y0 + getDrawD(32),
					(len + x0 + getDrawD((w - l2) / 2 + m_xsep)), y0
							+ getDrawD(32));
		}
		if (m_isfindpar) {
			drawSearchParLine(g);
		}

	}

	void drawSearchParLine(Graphics g) {
		// The last point is turned into view coordinates by subtracting rectView's origin; the far
		// end is this box's top middle.
		Point p = getCanvas().m_hd.getLastPoint();
		Graphics2D g2 = (Graphics2D) g;
		BasicStroke bs = NetpGUIProvider.getDashLine();
		Stroke oldbs = g2.getStroke();
		g2.setStroke(bs);
		g2.setColor(Color.gray);
		g2.drawLine(p.x - m_par.rectView.x, p.y - m_par.rectView.y,
				getDrawX((p0.x + p2.x) / 2), getDrawY(p0.y));
		g2.setStroke(oldbs);
	}

	public void init_size() {
		// Width is the wider text line plus 20, raised to defNodeWidth if smaller: texts of 90 and
		// 130 give 150. Height comes from defNodeHeight.
		FontMetrics fm = m_par.getFontMetrics(m_fonts[14]);
		String com_name = m_nodedata.getFullSysName();
		int l = fm.stringWidth(com_name);
		int l2 = fm.stringWidth(m_nodedata.getFullBhvString());
		if (l2 > l)
			l = l2;
		l += 20;
		int h = BerpConfig.getIntConfig("defNodeHeight");
		m_xsep = 0;
		if (l < BerpConfig.getIntConfig("defNodeWidth")) {
			l = BerpConfig.getIntConfig("defNodeWidth");
		}
		p2.x = p0.x + l + m_xsep;
		p2.y = p0.y + h;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(subObjectToString());
		// The node's save string follows the base and sub object data; setInit rebuilds the node
		// from the keys sys, bhv, bhvtyp and isrev.
		sb.append(m_nodedata.getSaveString());
		return sb.toString();
	}

	public void setInit(NetpCanvasObjectParser ps) {
		super.setInit(ps);
		subObjectSetInit(ps);
		String sysName = ps.getStringValue("sys");
		String bhvName = ps.getStringValue("bhv");
		// restore '<' that is escaped in the saved form
		bhvName = bhvName.replaceAll("&smaller&", "<");
		int bhvType = ps.getIntValue("bhvtyp");
		boolean bRev = ps.getBooleanValue("isrev");
		m_nodedata = new BerpBehaviorTreeNode();
		m_nodedata.setNode(sysName, bhvName, bhvType);
		m_nodedata.setRecursive(bRev);
	}

	public Point getSubObjPosition(String sub_id) {
		// Input sits at the top middle and output at the bottom middle, the same points links are
		// straightened to; other ids give null.
		if ("input".equals(sub_id))
			return new Point((p0.x + p2.x) / 2, p0.y);
		else if ("output".equals(sub_id))
			return new Point((p0.x + p2.x) / 2, p2.y);
		else
			return null;
	}

	NetpCanvasSocket m_input;
	NetpCanvasMultiSocket m_output;

	protected void initSocks() {
		// The input socket holds one plug id, the parent link; the multi socket holds a list, one
		// per child link.
		m_sub_obj_list = new Vector();

		m_input = new NetpCanvasSocket("input", this);
		m_input.setSubObjType("gseinsocket");
		m_input.setPlugType("gseinplug");
		m_sub_obj_list.add("input");

		m_output = new NetpCanvasMultiSocket("output", this);
		m_output.setSubObjType("gseoutsocket");
		m_output.setPlugType("gseoutplug");
		m_sub_obj_list.add("output");
	}

	public NetpCanvasSubObject findSubObjectById(String p_sub_id) {
		if ("input".equals(p_sub_id))
			return m_input;
		else if ("output".equals(p_sub_id))
			return m_output;
		else
			return null;
	}

	public void dragTo(Point p1, Point pp2) {
		super.dragTo(p1, pp2);
		// After the base move the sockets are moved, and each child's input link start is pinned
		// to the new bottom middle. m_chds is refreshed as a side effect.
		sendSubObjCommand("forcemove");
		Vector v = initShowChild();
		int s = v.size();
		int x = (p0.x + p2.x) / 2;
		int y = p2.y;
		for (int i = 0; i < s; i++) {
			BerpMethod gm = (BerpMethod) v.elementAt(i);
			BerpLink gl = gm.getInputLink();
			if (gl != null)
				gl.forceChangeP0(x, y);
		}
	}

	public String getInputLinkId() {
		return m_input.getPlugId();
	}

	public Vector getOutputLinkIds() {
		return m_output.getPlugIds();
	}

	public boolean isConnected() {
		// False only when there is neither a parent link nor any child link.
		if ((m_input.getPlugId() == null) && (m_output.getPlugIds().size() == 0))
			return false;
		else
			return true;
	}

	protected void init_menu() {
		// Adjust Method and Select Sub Tree come before the inherited items, Add Parent after
		// them.
		m_adjust = new JMenuItem("Adjust Method");
		m_menu.add(m_adjust);
		m_adjust.addActionListener(this);
		m_sele = new JMenuItem("Select Sub Tree");
		m_menu.add(m_sele);
		m_sele.addActionListener(this);
		super.init_menu();
		m_findpar = new JMenuItem("Add Parent");
		m_menu.add(m_findpar);
		m_findpar.addActionListener(this);
	}

	void adjustMethod() {
		BerpTreeEditCanvas cvs = (BerpTreeEditCanvas) getCanvas();
		cvs.modComponentMethod(this);
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Adjust returns at once, so only the other items also reach super.actionPerformed.
		if (o == m_adjust) {
			adjustMethod();
			return;
		}
		if (o == m_sele) {
			// initSelectGroup runs before the walk adds this box, its links and all descendants to
			// the group.
			m_par.initSelectGroup();
			selectSubTree();
			m_par.repaint();
		}
		if (o == m_findpar) {
			m_isfindpar = true;
			BerpTreeEditCanvas cvs = (BerpTreeEditCanvas) getCanvas();
			cvs.startToFindPar(this);
		}
		super.actionPerformed(e);
	}

	public void clearFindPar() {
		m_isfindpar = false;
	}

	public void selectSubTree() {
		// Depth-first: this box, then each child link followed by that child's own subtree.
		m_par.addGroupSelectObject(this);
		Vector ids = m_output.getPlugIds();
		int s = ids.size();
		for (int i = 0; i < s; i++) {
			String id = (String) ids.elementAt(i);
			BerpLink gl = (BerpLink) m_par.findObjectById(id);
			if (gl != null) {
				m_par.addGroupSelectObject(gl);
				BerpMethod gm = gl.getTarget();
				if (gm != null)
					gm.selectSubTree();
			}
		}
	}
	/**
	 * Cursor for stepping down the tree: searchEnter resets it and takes the children, downSearch
	 * hands them out one by one.
	 */
	private int m_searchChdNum;
	private Vector m_searchchds;
	
	public void showMenu(Point p){
		if (m_menu==null){
			m_menu=new NetpPopupMenu() ;
			init_menu() ;			
		}
		m_adjust.setEnabled(!m_nodedata.isInRunningMode()) ;
		// Add Parent is offered only while this box has no parent, and, as Adjust, not on a run.
		if (findParent()==null && !m_nodedata.isInRunningMode())
			m_findpar.setEnabled(true) ;
		else
			m_findpar.setEnabled(false) ;
		m_menu.show(m_par,p.x,p.y) ;
	}
	public void redrawTree() {
		// If tp.midShift() is positive, passing its negative to rightShift moves the whole subtree
		// right by that amount, since rightShift subtracts its distance. unifyLink then
		// straightens every link for the new positions.
		TreePos tp = new TreePos();
		reArrangeTree(0, tp);
		int lshift = tp.midShift();
		if (lshift > 0)
			rightShift(0, 0 - lshift, tp);
		unifyLink();
		m_par.repaint();
	}

	private void unifyLink() {
		// Uses m_chds from the last reArrangeTree, so it runs after the layout; the input link is
		// looked up and used directly whenever a parent is found.
		BerpMethod par = findParent();
		if (par != null) {
			String p_id = m_input.getPlugId();
			BerpLink gl = (BerpLink)m_par.findObjectById(p_id);
			gl.unifyLink(par.getMidX(),par.p2.y,getMidX(),p0.y) ;
		}
		int sum = getChildNum();
		for (int i = 0; i < sum; i++) {
			BerpMethod gm = getChild(i);
			gm.unifyLink();
		}
	}

	private void initAddChild(BerpLink lk, BerpMethod gm) {
		m_chds.addElement(gm);
	}

	/**
	 * Refreshes m_chds and returns a separate vector with the same children.
	 */
	private Vector initShowChild() {
		initChild();
		Vector vret = new Vector();
		int s = m_chds.size();
		for (int i = 0; i < s; i++) {
			BerpMethod gm = (BerpMethod) m_chds.elementAt(i);
			vret.add(gm);
		}
		return vret;
	}

	private Vector initChild() {
		m_chds = new Vector();
		Vector ids = m_output.getPlugIds();
		int s = ids.size();
		for (int i = 0; i < s; i++) {
			String id = (String) ids.elementAt(i);
			BerpLink gl = (BerpLink) m_par.findObjectById(id);
			if (gl != null) {
				BerpMethod gm = gl.getTarget();
				if (gm != null)
					initAddChild(gl, gm);
			}
		}
		return m_chds;
	}

	/**
	 * Same lookup as initChild, but m_chds is left untouched.
	 */
	public Vector getAllDetChildren() {
		Vector ids = m_output.getPlugIds();
		int s = ids.size();
		Vector v = new Vector();
		for (int i = 0; i < s; i++) {
			String id = (String) ids.elementAt(i);
			BerpLink gl = (BerpLink) m_par.findObjectById(id);
			if (gl != null) {
				BerpMethod gm = gl.getTarget();
				if (gm != null)
					v.addElement(gm) ;
			}
		}
		return v;
	}
	public BerpLink getInputLink() {
		String p_id = getInputLinkId();
		if (p_id == null){
			return null ;
		}
		return (BerpLink) m_par.findObjectById(p_id);
	}

	/**
	 * A leaf goes at its level's current left edge and moves that edge to its own right side. A
	 * parent lays out all children first, then centres over the integer average of their mid
	 * points: mids 100 and 220 give 160, and a width of 120 puts p0.x at 100.
	 */
	void reArrangeTree(int level, TreePos tp) {
		m_chds = initShowChild();
		int sum = getChildNum();
		if (sum == 0) {
			putPosition(tp.getLeft(level), tp.getY(level));
			tp.setLeft(level, p2.x);
			return;
		}
		int midx = 0;
		for (int i = 0; i < sum; i++) {
			BerpMethod gm = getChild(i);
			gm.reArrangeTree(level + 1, tp);
			midx += gm.getMidX();
		}
		midx /= sum;
		int w = p2.x - p0.x;
		int x = midx - w / 2;
		int y = tp.getY(level);
		putPosition(x, y);
		// If the box starts at or left of the level's edge, the subtree moves right to meet it:
		// edge 40 and p0.x 25 give dis = -15, a shift of 15.
		int dis = p0.x - tp.getLeft(level);
		if (dis > 0)
			tp.setLeft(level, p2.x);
		else
			rightShift(level, dis, tp);
	}

	private int getChildNum() {
		if (m_chds == null)
			return 0;
		return m_chds.size();
	}

	/**
	 * Children move before this box, and each level's left edge ends at the right side of the last
	 * box moved on it.
	 */
	private void rightShift(int level, int dis, TreePos tp) {
		int sum = getChildNum();
		for (int i = 0; i < sum; i++) {
			BerpMethod gm = getChild(i);
			gm.rightShift(level + 1, dis, tp);
		}
		p0.x -= dis;
		p2.x -= dis;
		tp.setLeft(level, p2.x);
	}

	BerpMethod getChild(int i) {
		return (BerpMethod) m_chds.elementAt(i);
	}

	public void putPosition(int x, int y) {
		int w = p2.x - p0.x;
		p0.x = x;
		p2.x = x + w;
		p0.y = y;
		// Height is fixed at 45 here rather than taken from defNodeHeight; the width is kept.
		p2.y = y + 45;
	}

	/**
	 * The parent is the source end of the link held by the input socket; no plug or an unknown
	 * link id gives null.
	 */
	public BerpMethod findParent() {
		String p_id = m_input.getPlugId();
		if (p_id == null)
			return null;
		BerpLink gl = (BerpLink) m_par.findObjectById(p_id);
		if (gl == null)
			return null;
		else
			return gl.getSource();
	}

	public boolean isRoot() {
		if (findParent() == null)
			return true;
		else
			return false;
	}

	/**
	 * Walks up parent links until a box without one is reached; findParent runs twice per step.
	 */
	public BerpMethod findRoot() {
		if (findParent() == null)
			return this;
		else
			return findParent().findRoot();
	}

	public int getMidX() {
		return (p0.x + p2.x) / 2;
	}

	public String getTreeName() {
		return getCanvas().getTreeName();
	}

	public BerpTreeCanvas getCanvas()
	{
		return (BerpTreeCanvas)m_par;
	}
	protected void beforeDeleteMe() {
		// All attached links are deleted first; each link's own deleteMe may refuse and show its
		// dialog.
		BerpLink gl = getInputLink() ;
		if (gl!=null){
			gl.deleteMe() ;
		}
		Vector ids = getOutputLinkIds();
		int s = ids.size();
		for (int i = 0; i < s; i++) {
			String id = (String) ids.elementAt(i);
			BerpLink lk = (BerpLink) m_par.findObjectById(id);
			if (lk != null) {
				lk.deleteMe();
			}
		}
	}
	public void deleteMe() {
		String res = canDeleteMe();
		// A non-null message from canDeleteMe blocks the delete and is shown in an error dialog.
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
	 * The exported text uses the size-14 font in model units at the box's mid x and the same
	 * offsets 15 and 32 as draw, without the waiting-time suffix.
	 */
	public Vector GetAbsShape() {
		Vector v = super.GetAbsShape();
		String com_name = m_nodedata.getFullSysName();
		AbsString s = new AbsString();
		s.setAlign(1);		
		s.setFont(m_fonts[14]);
		s.setPosition((p0.x + p2.x + m_xsep) / 2, p0.y + 15);
		s.setString(com_name);
		s.setColor(this.getColor());
		v.add(s);
		String msd = m_nodedata.getFullBhvString();
		s = new AbsString();
		s.setAlign(1);	
		s.setFont(m_fonts[14]);
		s.setPosition((p0.x + p2.x + m_xsep) / 2,p0.y + 32);
		s.setString(msd);
		s.setColor(this.getColor());
		v.add(s);
		return v;
	}
	public void searchEnter(){
		m_searchChdNum=0 ;
		m_searchchds=getAllDetChildren() ;
	}
	public BerpMethod downSearch(){
		// Returns null once every child has been handed out; searchEnter must run first so
		// m_searchchds is set.
		if (m_searchChdNum>=m_searchchds.size()) return null ;
		BerpMethod chd=(BerpMethod)m_searchchds.elementAt(m_searchChdNum++) ;
		chd.searchEnter() ;
		return chd ;
	}
	
}
