/*
 * Keeps one component's attributes as named runtime values, together with its declared and active
 * events, and evaluates attribute expressions with the JEP parser. init must run before any other
 * use, because it creates the maps. Expressions may use integer attributes by name, array elements
 * as name[index] where the index is itself an expression, and name[] for the array length. setAtt
 * and checkAtt resolve values through getParseValue and getFormulVal.
 */
package berp.runmodel;

import berp.BERP;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.cheffo.jeplite.JEP;

public class BerpSimpleComponent {
	String m_name;
	Hashtable m_hAtts;
	Vector m_vEvent;
	Vector m_vActiveEvent;
	boolean m_bIsSystem;
	
	JEP jep;
	
	public BerpSimpleComponent(String name) {
		m_name = name;
		m_bIsSystem = false;
		jep = new JEP();
	}
	
	public void setSystem(boolean b) {
		m_bIsSystem = b;
	}
	
	public String getSystemName() {
		return m_name;
	}
	
	public void init() {
		m_hAtts = new Hashtable();
		m_vEvent = new Vector();
		m_vActiveEvent = new Vector();
	}
	
	public BerpRuntimeValue registAtt(String s) {
		// An array reference registers its base name, so a[3] and a share one value.
		if (isArrayVar(s)) {
			s = getArrayVar(s);
		} 
		if (m_hAtts.containsKey(s)) {
			return (BerpRuntimeValue) m_hAtts.get(s);
		}
			
		BerpRuntimeValue vl = new BerpRuntimeValue();
		m_hAtts.put(s, vl);
		return vl;
	}
	public void registEvent(BerpRuntimeEvent s) {
		if (m_vEvent.contains(s)) {
			return;
		}
		
		m_vEvent.add(s);
	}
	
	public void clearActiveEvent() {
		m_vActiveEvent.removeAllElements();
	}
	
	public void registActiveEvent(BerpRuntimeEvent s) {
		if (m_vActiveEvent.contains(s)) {
			return;
		}
		
		m_vActiveEvent.add(s);
	}

	public String getParseValue(String val) {
		if (isArrayVar(val)) {
			// Example: with i=1 and a={4,9}, a[i] evaluates the index to 1 and returns 9, while
			// a[] returns the length 2.
			String sIdx = getArrayIndex(val);
			sIdx = getFormulVal(sIdx);
			val = getArrayVar(val);
			BerpRuntimeValue vl = (BerpRuntimeValue) m_hAtts.get(val);
			
			int iRet;
			if (sIdx.equals("")) {
				iRet = vl.getArrayLength();
			} else {
				int iIdx = Integer.parseInt(sIdx);
				
				iRet = vl.getArrayValue(iIdx);
			}
			return "" + iRet;
		}

		if (isFormula(val)) {
			val = getFormulVal(val);
		}

		// A formula result that names an attribute is then replaced by that attribute's value;
		// plain names are looked up the same way.
		if (isAttributeName(val)) {
			val = getAttributeValue(val);
		}

		return val;
	}
	
	public boolean isAttributeName(String name) {
		if (m_hAtts.get(name)==null) return false;
		return true;
	}
	public void setAtt(String name, String val) {
		String sIdx = "";
		boolean isArray = false;
		
		if (isArrayVar(name)) {
			sIdx = getArrayIndex(name);
			name = getArrayVar(name);
			sIdx = getFormulVal(sIdx);
			isArray = true;
		} 
		
		BerpRuntimeValue vl = (BerpRuntimeValue) m_hAtts.get(name);
		if (vl==null) {
			vl = registAtt(name);
		}
		
		// The value is resolved before it is stored, so with n=2, setAtt("n","n+1") stores 3;
		// array writes need an integer index and an integer value.
		val = getParseValue(val);
		if (isArray) {
			int iIdx = Integer.parseInt(sIdx);
			int iVal = Integer.parseInt(val);
			
			vl.setArrayValue(iIdx, iVal);
		} else {
			vl.setValue(val);
		}
	}

	// not support string formula.
	String getFormulVal(String inp) {
		// The symbol table is reset on each call, so only the current integer attributes are
		// visible; string and array attributes cannot appear in expressions.
		jep.initSymTab();
		
		if (inp.equals("")) return inp;
		
		Enumeration em = m_hAtts.keys();
		while (em.hasMoreElements()) {
			String var = (String)em.nextElement();
			BerpRuntimeValue brv = (BerpRuntimeValue)m_hAtts.get(var);
			if (brv.getType() == BerpRuntimeValue.VT_INT) {
				int value = brv.getIntValue();
				jep.addVariable(var, value);
			}
		}
		jep.parseExpression(inp);
		
		int value;
		try {
			// On evaluation failure the user sees an error dialog and the method returns an empty
			// string.
			value = (int) jep.getValue();
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
			JOptionPane.showMessageDialog(BERP.getTopFrame(), "Not be able to process the expression.", "Error",
					        JOptionPane.INFORMATION_MESSAGE);
			return "";
		}
		return "" + value;
	}
	
	public boolean checkAtt(String inp) {	
		BerpRuntimeCondition cond = new BerpRuntimeCondition();
		
		cond.parseBehaviorString(inp);
		
		String leftVar = cond.getLeftVar();
		
		// The left side must name an existing attribute.
		BerpRuntimeValue brv = (BerpRuntimeValue) m_hAtts.get(leftVar);
		String leftVal = brv.getValue();
		cond.setLeftVal(leftVal);
		
		int varType = brv.getType();
		cond.setValType(varType);
		
		String rightVar = cond.getRightVar();
		String rightVal = rightVar;
		// The right side is evaluated only for int attributes; otherwise it is compared as literal
		// text. Example: with count=5 and limit=3, count>=limit+1 evaluates limit+1 to 4 and
		// returns true.
		if (varType == BerpRuntimeValue.VT_INT) {
			rightVal = getParseValue(rightVar);
		}
		cond.setRightVal(rightVal);
		
		return cond.testCondtion();     
	}
	
	public String getAttributeValue(String att) {
		BerpRuntimeValue brv = (BerpRuntimeValue) m_hAtts.get(att);
		return brv.getValue();
	}
	
	public Vector getAllEvent() {
		return m_vEvent;
	}
	
	public Vector getActiveEvent() {
		return m_vActiveEvent;
	}
	
	public Hashtable getAllAtts() {
		return m_hAtts;
	}
	
	public static boolean isFormula(String inp) {
		// A comma marks an array literal, so such text is never treated as a formula; -5 counts as
		// a formula and evaluates to -5.
		if (inp.indexOf(',')!=-1) {
			return false;
		} 
		if (inp.indexOf('+')!=-1) {
			return true;
		} 
		if (inp.indexOf('-')!=-1) {
			return true;
		}
		if (inp.indexOf('*')!=-1) {
			return true;
		}
		if (inp.indexOf('/')!=-1) {
			return true;
		}
		return false;
	}
	
    public static boolean isArrayVar(String inp) {
    	if (inp==null) return false;
    	// Needs at least three characters and a [ before the first ].
    	if (inp.length()<3) return false;
    	int idx1 = inp.indexOf('[');
    	
    	if (idx1<0) return false;
    	
    	int idx2 = inp.indexOf(']');
    	if (idx2<0) return false;
    	
    	if (idx1>idx2) return false;
    	
    	return true;
    }
    
    public static String getArrayVar(String inp) {
    	int idx1 = inp.indexOf('[');
    	return inp.substring(0, idx1);
    }
    
    public static String getArrayIndex(String inp) {
    	int idx1 = inp.indexOf('[');
    	int idx2 = inp.indexOf(']');
    	
    	// Empty brackets give an empty index, which getParseValue reads as a request for the array
    	// length.
    	if (idx1==idx2-1) {
    		return "";
    	}
    	
    	return inp.substring(idx1+1, idx2);
    }
}
