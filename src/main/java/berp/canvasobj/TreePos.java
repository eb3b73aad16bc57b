/*
 * Computes positions for drawing a tree by level: getY turns a level into a vertical coordinate,
 * and m_lefts keeps, for each level, the largest x recorded so far, which getLeft offsets by
 * m_node_dist for the next node. midShift centres the layout using the largest x over all levels.
 */
package berp.canvasobj;

import java.util.Enumeration;
import java.util.Hashtable;

import netp.NetpGeneral;

public class TreePos {
    int m_page_left = 10;  // the top-left corner of the page
    int m_page_top = 20;

    int m_level_height = 40; /// the height between levels

    int m_node_dist = 10;  /// the distance between two nodes
    int m_normalRight = 400;

    public int getY(int l)
    {
        // Each level takes 45 plus m_level_height, so with the defaults level 2 gives 2*85+20 =
        // 190.
        return l * (45 + m_level_height) + m_page_top; 
    }

    Hashtable m_lefts = new Hashtable();
    public int getLeft(int lv)
    {
        String slv = "s"+lv;
        String val = (String) m_lefts.get(slv);
        if (val == null) return m_page_left;
        else
        {
            return NetpGeneral.stringToInt(val) + m_node_dist;
        }
    }

    public void setLeft(int lv, int val)
    {
        String slv = "s"+lv;
        String sval = ""+val;
        String soldv = (String) m_lefts.get(slv);
        if (soldv != null)
        {
            int oldv = NetpGeneral.stringToInt(soldv);
            // Only a larger value replaces the stored one, so a level's recorded x never moves
            // left.
            if (oldv > val) return;
        }
        m_lefts.put(slv, sval);
    }

    int findRightMost()
    {
        int l = 0;
        int tmp = 0;
        for(Enumeration e = m_lefts.elements(); e.hasMoreElements();)
        {
            tmp = NetpGeneral.stringToInt((String) e.nextElement());
            if (tmp > l) l = tmp;
        }
        return l;
    }

    public int midShift()
    {
        int rmost = findRightMost();
        int shift = (m_normalRight - rmost)/2;
        if (shift > 0) return shift;
        else return 0;
    }

}
