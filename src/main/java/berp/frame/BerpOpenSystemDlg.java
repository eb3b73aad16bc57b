/*
 * Shows a modal list of system names and asks the project node given to setParent to open the
 * chosen one, hiding itself once that succeeds. setSystemList replaces the listed names, and the
 * Open button is enabled only while a row is selected.
 */
package berp.frame;

import berp.node.BerpProjectNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BerpOpenSystemDlg extends JDialog implements ListSelectionListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Must be set through setParent before Open is pressed, since tryOpenSystem calls it directly.
	 */
	BerpProjectNode parent;
	JList lstSystems;
	DefaultListModel listModel;
	JButton btOpen, btClose;
	
	public void setParent(BerpProjectNode project){
		parent = project;
	}
	
	public BerpOpenSystemDlg(JFrame owner) {
		super(owner, "Open an Existing System", true);
	
		JPanel container = new JPanel();
		container.setLayout(new BorderLayout());
		this.add(container);
		
		JPanel plBottom = new JPanel();
		JPanel plUp = new JPanel();
		
		container.add(plBottom,BorderLayout.SOUTH);
		container.add(plUp,BorderLayout.CENTER);
		
		plBottom.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		btOpen = new JButton("Open");
		btOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				tryOpenSystem();
			}
		});
		btClose = new JButton("Close");
		btClose.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
			}
		});
		
		plBottom.add(btOpen);
		plBottom.add(btClose);
		// Enter triggers Close rather than Open.
		getRootPane().setDefaultButton(btClose);
		
    	//Create a list containing the elements.
		plUp.setBorder(new TitledBorder("Select a system"));
		plUp.setLayout(new BorderLayout());

    	listModel = new DefaultListModel();
    	lstSystems = new JList(listModel);
    	lstSystems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	// The model is still empty here, so no row ends up selected.
    	lstSystems.setSelectedIndex(0);
    	lstSystems.addListSelectionListener(this);
    	lstSystems.setVisibleRowCount(10);
    	
        JScrollPane listScrollPane = new JScrollPane(lstSystems);
        plUp.add(listScrollPane);		        
		
		setMinimumSize(new Dimension(200,350));
		pack();
		centerDialog();
	}
	
	void tryOpenSystem(){
		// The Open button starts out enabled with nothing selected, so this method guards the -1
		// index itself.
		int index = lstSystems.getSelectedIndex();
		// nothing selected
		if(index < 0)
			return;
		String sName = (String)listModel.getElementAt(index);
		// The dialog stays open when the project declines to open the system.
		if(parent.tryOpenSystem(sName))
			setVisible(false);
	}
	
	/**
	 * Runs after pack, so getSize is the real size; for a 1920x1080 screen and a 200x350 dialog, x
	 * = 960 - 100 = 860 and y = 540 - 175 = 365.
	 */
	protected void centerDialog() {
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension size = this.getSize();
		screenSize.height = screenSize.height / 2;
		screenSize.width = screenSize.width / 2;
		size.height = size.height / 2;
		size.width = size.width / 2;
		int y = screenSize.height - size.height;
		int x = screenSize.width - size.width;
		this.setLocation(x, y);
	}

	public void CancelPressed() {
		this.setVisible(false);
	}
	
	/**
	 * The entries must be Strings. Clearing the model also clears any selection.
	 */
	public void setSystemList(Vector systems){
		listModel.removeAllElements();
		int len = systems.size();
		
		for(int i=0;i<len;i++){
			String sName = (String)systems.get(i);
			listModel.addElement(sName);
		}		
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
        // Intermediate events from a drag are skipped; only the settled selection toggles the Open
        // button.
        if (e.getValueIsAdjusting() == false) {
            if (lstSystems.getSelectedIndex() == -1) {
                btOpen.setEnabled(false);

            } else {
                btOpen.setEnabled(true);
            }
        }
	}	
}
