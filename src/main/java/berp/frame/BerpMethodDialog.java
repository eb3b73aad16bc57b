/*
 * Builds a small form for choosing a component, a behavior name, a behavior type and a reversion
 * flag, offering choices drawn from a vector of existing behavior tree nodes. Picking a component
 * refills the behavior-name list with that component's distinct names, and picking a name sets the
 * type to the first matching node's type. start shows the form in an option dialog and, on Ok,
 * copies the entries into the fields read by the getters. initData, if called before start,
 * preselects an existing node's values and retitles the dialog.
 */
package berp.frame;

import berp.BERP;
import berp.data.BerpBehaviorTreeNode;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BerpMethodDialog implements ItemListener{
	Object[] message;
	JPanel    jp;
	JComboBox cb_fname = new JComboBox();
	JComboBox cb_component = new JComboBox();
	JComboBox cb_msgtype = new JComboBox();
	JCheckBox ckb_reverse = new JCheckBox();
	Vector vNodes;
	
	String cm,fn;
	int tp;
	boolean rev;
	String p_title = "New Node";
	
	public String getComponentName(){
		return cm;
	}
	
	public String getBehaviorName(){
		return fn;
	}
	
	public int getBehaviorType(){
		return tp;
	}
	
	public boolean isRecursive(){
		return rev;
	}
	
	/**
	 * Stores the selected component in cm and rebuilds the name list from the distinct
	 * getBhvString values of the nodes with that system name, in vector order; for example, nodes
	 * (A,f),(B,g),(A,f),(A,h) with A selected give f,h. Refilling the list fires cb_fname's item
	 * events, so the type is recomputed as well.
	 */
	public void adjustFunction(){
		cm = (String)cb_component.getSelectedItem();
		
		Vector v = new Vector();
		int s = vNodes.size();
		int i;
		for(i = 0;i < s;i ++){
			BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode)vNodes.get(i);
			if(cm.equals(nd.getSysName())){
				String fName = nd.getBhvString();
				if(!v.contains(fName))
					v.add(fName);
			}
		}
		
		s = v.size();
		cb_fname.removeAllItems();
		for(i = 0;i < s;i ++){
			cb_fname.addItem((String)v.get(i));
		}
	}
	
	/**
	 * The type falls back to 0 when no name is selected or no node matches both names; otherwise
	 * the first match in vector order decides it.
	 */
	public void adjustMsgType(){		
		cm = (String)cb_component.getSelectedItem();
		fn = (String)cb_fname.getSelectedItem();
		
		int s = vNodes.size();
		tp = 0;
		if(fn != null){
			for(int i = 0;i < s;i ++){
				BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode)vNodes.get(i);
				if(cm.equals(nd.getSysName())){
					if(fn.equals(nd.getBhvString())){
						tp = nd.getBhvType();
						break;
					}
				}
			}
		}
		// The type list holds one entry per type value, so the type doubles as the list index.
		cb_msgtype.setSelectedIndex(tp);
	}
	
	/**
	 * Lists sysName first, then each other distinct system name of the nodes, with contains
	 * skipping duplicates.
	 */
	void configComponentList(String sysName){
		Vector v = new Vector();
		int s = vNodes.size();
		v.add(sysName);
		int i;
		for(i = 0;i < s;i ++){
			BerpBehaviorTreeNode nd = (BerpBehaviorTreeNode)vNodes.get(i);
			String sCom = nd.getSysName();
			if(!v.contains(sCom))
				v.add(sCom);
		}
		
		s = v.size();
		for(i = 0;i < s;i ++){
			cb_component.addItem((String)v.get(i));
		}
		cb_component.setEditable(true);
		// The listener is added only after the list is filled, so filling it does not call
		// adjustFunction; the constructor calls it once at the end instead.
		cb_component.addItemListener(this);
	}
	
	/**
	 * vNodes must be set before configComponentList reads it. The grid holds four label and editor
	 * pairs.
	 */
	public BerpMethodDialog(String sysName, Vector v){
		vNodes = v;
		configComponentList(sysName);
		configType();
		jp = new JPanel();
		jp.setLayout(new GridLayout(4,2));
		
		jp.add(new JLabel("Component:"));
		jp.add(cb_component);
		
		jp.add(new JLabel("Behavior Name"));
		jp.add(cb_fname);
		
		jp.add(new JLabel("Behavior Type"));
		jp.add(cb_msgtype);
		cb_fname.setEditable(true);
		// Registered before adjustFunction runs at the end of the constructor, so the first
		// filling of the name list also sets the type.
		cb_fname.addItemListener(this);
		
		jp.add(new JLabel("Reversion:"));
		jp.add(ckb_reverse);
		
		adjustFunction();
	}
	
	/**
	 * Adds one display string for each type value from 0 to TP_MAX - 1, keeping list index and
	 * type value equal.
	 */
	void configType(){
		int s = BerpBehaviorTreeNode.TP_MAX;
		for(int i = 0;i < s;i ++){
			String disp = BerpBehaviorTreeNode.buildBehaviorString(i, "...");
			cb_msgtype.addItem(disp);
		}
	}
	
	/**
	 * The component is selected first because its listener rebuilds the name list, which would
	 * otherwise replace the name chosen next. The checkbox is only ever switched on here.
	 */
	public void initData(BerpBehaviorTreeNode nd){
		p_title = "Adjust Node";
		cb_component.setSelectedItem(nd.getSysName());
		cb_fname.setSelectedItem(nd.getBhvString());
		cb_msgtype.setSelectedIndex(nd.getBhvType());
		if(nd.isRecursive())ckb_reverse.setSelected(true);
	}
	
	/**
	 * Returns true only for Ok with both names non-empty. The fields are updated on Ok even when
	 * the check fails, and a closed window returns -1, which counts as cancel.
	 */
	public boolean start(){		
	    String[] options = {"Ok","Cancel"};
	    
	    int result = JOptionPane.showOptionDialog(null,
	    		jp,
	    	    p_title,
	    	    JOptionPane.DEFAULT_OPTION,
	    	    JOptionPane.INFORMATION_MESSAGE,
	    	    null,
	    	    options, options[0]);

	    if (result == 0){	    	
	    	// The editors' text, since what was typed last is not yet the selection.
	    	cm = (String)cb_component.getEditor().getItem();
	    	fn = (String)cb_fname.getEditor().getItem();
	    	tp = cb_msgtype.getSelectedIndex();
	    	rev = ckb_reverse.isSelected();
	    	
	    	if(cm.length() < 1){
	    		String s = "The component name can't be empty.";
	    		JOptionPane.showMessageDialog(BERP.getTopFrame(),s,
	    				"Informaiton", JOptionPane.INFORMATION_MESSAGE);
	    		return false;
	    	}
	    	
	    	if(fn.length() < 1){
	    		String s = "The behavior name can't be empty.";
	    		JOptionPane.showMessageDialog(BERP.getTopFrame(),s,
	    				"Informaiton", JOptionPane.INFORMATION_MESSAGE);
	    		return false;
	    	}
	    	return true;
	    }

	    return false;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// An item event arrives for both deselection and selection, so each change may recompute
		// twice from the current selection.
		Object s = e.getSource();
		
		if(s == cb_component){
			adjustFunction();
		}
		if(s == cb_fname){
			adjustMsgType();
		}
	}
}
