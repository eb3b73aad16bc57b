/*
 * Builds a Swing panel for one runtime component. setComponent places an event column on the west
 * and an attribute status grid in the centre, and updatePane later refreshes both from the
 * component's active events and current attribute values. In a system view, user events become
 * buttons: clicking one may ask for an input value, then disables the button and passes the event
 * to the runtime model given by setRuntimeModel. uEvents with uButtons and sEvents with sLabels
 * are parallel vectors matched by index.
 */
package berp.componentview;

import berp.runmodel.BerpRuntimeEvent;
import berp.runmodel.BerpRuntimeValue;
import berp.runmodel.BerpSimpleComponent;
import berp.runmodel.BerpSimpleSystemRun;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("rawtypes")
public class BerpSimpleComponentView extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	BerpSimpleComponent m_com;
    BerpSimpleSystemRun m_run;

    // run time controls
    Vector uEvents; /// User events for the user to schedule
    Vector sEvents; /// System events for display only
    Vector uButtons;
    Vector sLabels;

    Hashtable hsAttLabels;

    /**
     * Must be set before setComponent, because initEventPane reads it when choosing between
     * buttons and labels; while false, every event is shown as a label.
     */
    boolean m_isSystem = false;

    public void setIsSystem() { m_isSystem = true; }

    public void initEventInputPane()
    {

    }

    public void setComponent(BerpSimpleComponent c)
    {
        m_com = c;
        setBorder(new TitledBorder(m_com.getSystemName()));
        setLayout(new BorderLayout());

        // The event pane is built first and reads m_isSystem; initAttPane fills hsAttLabels, which
        // updateAttpLabels looks labels up in.
        initEventPane();
        initAttPane();
    }

    public void setRuntimeModel(BerpSimpleSystemRun r)
    {
        m_run = r;
    }

    void initAttPane()
    {
        JPanel attp = new JPanel();
        attp.setBorder(new TitledBorder("Status"));
        add(attp, BorderLayout.CENTER);

        // Each attribute name is mapped to its label so updateAttpLabels can find it again on
        // every refresh.
        hsAttLabels = new Hashtable();
        Hashtable atts = m_com.getAllAtts();
        int s = atts.size(); String name;
        // With no attributes the status panel is left empty and gets no grid layout.
        if (s == 0) return;
        attp.setLayout(new GridLayout(s, 1));
        for(Enumeration names = atts.keys(); names.hasMoreElements(); )
        {
            name = (String) names.nextElement();
            JLabel lb = new JLabel(name+": ");
            attp.add(lb);
            hsAttLabels.put(name, lb);
        }
    }
    
    void initEventPane()
    {
        Vector v = m_com.getAllEvent();
        JPanel evtPanel = new JPanel();
        add(evtPanel, BorderLayout.WEST);
        JPanel usrEventPan = new JPanel();
        JPanel sysEventPan = new JPanel();
        int s = v.size();
        uEvents = new Vector();
        sEvents = new Vector();
        uButtons = new Vector();
        sLabels = new Vector();
        int i;
        for(i=0; i<s; i++)
        {
            BerpRuntimeEvent e = (BerpRuntimeEvent) v.get(i);
            // An event becomes a grey label unless this is a system view and the event is a user
            // event; only those become clickable buttons.
            if (m_isSystem == false || e.isUserEvent()== false)
            {
                sEvents.add(e);
                JLabel lb = new JLabel(e.getSource()+"::"+e.getEvent());
                sLabels.add(lb);
            }
            else
            {
                uEvents.add(e);
                JButton bt = new JButton(e.getEvent());
                // Marks input events, which prompt for a value when clicked, e.g. event "go" shows
                // as ">>go<<".
                if (e.isInputEvent()) bt.setText(">>"+bt.getText()+"<<");
                bt.addActionListener(this);
                uButtons.add(bt);
            }
        }

        // Two rows only when both user buttons and system labels exist; otherwise the one section
        // present fills the column.
        if (uEvents.size() > 0 && sLabels.size() > 0)
        {
            evtPanel.setLayout(new GridLayout(2,1));
        }
        else
        {
            evtPanel.setLayout(new GridLayout(1,1));
        }

        s = uButtons.size();
        if (s > 0)
        {
            evtPanel.add(usrEventPan);
            usrEventPan.setBorder(new TitledBorder("User Events"));
            usrEventPan.setLayout(new GridLayout(s, 1));

            for(i=0; i<s; i++)
            {
                JButton bt = (JButton) uButtons.get(i);
                usrEventPan.add(bt);
                // Buttons start disabled; updateEventControl enables each one once its event is in
                // the active set.
                bt.setEnabled(false);
            }
        }

        s = sLabels.size();
        if (s > 0)
        {
            evtPanel.add(sysEventPan);
            sysEventPan.setBorder(new TitledBorder("System Events"));
            sysEventPan.setLayout(new GridLayout(s, 1));

            for(i=0; i<s; i++)
            {
                JLabel lb = (JLabel) sLabels.get(i);
                sysEventPan.add(lb);
                // Labels start grey and turn black while their event is active.
                lb.setForeground(Color.gray);
            }
        }
    }

    public void updatePane()
    {
        updateEventControl();
        updateAttpLabels();
    }

    void updateEventControl()
    {
        // Vector.contains compares with equals; index i pairs each event with its control because
        // both vectors were filled in the same loop order.
        Vector v = m_com.getActiveEvent();
        int i, s;
        s = uEvents.size();
        for(i=0; i<s; i++)
        {
            BerpRuntimeEvent e = (BerpRuntimeEvent) uEvents.get(i);
            JButton bt = (JButton) uButtons.get(i);
            if (v.contains(e)) bt.setEnabled(true);
            else bt.setEnabled(false);
        }
        s = sEvents.size();
        for(i=0; i<s; i++)
        {
            BerpRuntimeEvent e = (BerpRuntimeEvent) sEvents.get(i);
            JLabel lb = (JLabel) sLabels.get(i);
            if (v.contains(e)) lb.setForeground(Color.black);
            else lb.setForeground(Color.gray);
        }
    }

    void updateAttpLabels()
    {
        Hashtable atts = m_com.getAllAtts();
        int s = atts.size(); String name; JLabel lb;
        BerpRuntimeValue val;
        if (s == 0) return;
        for(Enumeration names = atts.keys(); names.hasMoreElements(); )
        {
            name = (String) names.nextElement();
            lb = (JLabel) hsAttLabels.get(name);
            val = (BerpRuntimeValue) atts.get(name);
            // The label text is rebuilt from the attribute's current value on each refresh, e.g.
            // "speed: 3".
            lb.setText(name+": "+val.getValue());
        }
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();
        int i, s; s = uButtons.size();
        for(i= 0; i<s; i++)
        {
            // Identity comparison finds which button fired, and its index selects the matching
            // event in uEvents.
            if (uButtons.get(i) == o)
            {
                BerpRuntimeEvent evt = (BerpRuntimeEvent) uEvents.get(i);
                if (evt.isInputEvent())
                {
                    Object inpo = JOptionPane.showInputDialog("Please input the value");
                    // Cancelling the dialog returns null, so the event is not sent and the button
                    // stays enabled.
                    if (inpo == null) return;
                    evt.setValue(inpo.toString());
                }
                JButton bt = (JButton) o;
                // Stays disabled until the next updateEventControl, which re-enables it if the
                // event is still active.
                bt.setEnabled(false);
                // Send event to the central controller
                m_run.recInputEvent(evt);
            }
        }
    }
}
