/*
 * Holds a value as text and infers its type from that text. Integer text is int, and text wrapped
 * in braces is an array whose comma-separated elements are kept in vValues. Anything else is a
 * string. Array writes update vValues and rebuild the text, keeping the two in step.
 */
package berp.runmodel;

import java.util.Vector;

public class BerpRuntimeValue {
	public final static int VT_STRING = 0;
	public final static int VT_INT = 1;
	public final static int VT_ARRAY = 2;
	
	String varValue;
	int varType;
	Vector vValues = new Vector();
	
	public BerpRuntimeValue(String val) {
		setValue(val);
	}
	
	public BerpRuntimeValue() {
		this("");
	}
	
	public String getValue() {
		return varValue;
	}
	
	/**
	 * Example: elements 1, 0 and 7 give {1,0,7}.
	 */
	void arrayToString() {
		int s = vValues.size();
		StringBuffer ret = new StringBuffer();
		ret.append("{");
		for (int i=0; i<s; i++) {
			String stmp = (String)vValues.get(i);
			ret.append(stmp);
			if (i<s-1) ret.append(",");
		}
		ret.append("}");
		
		varValue = ret.toString();
		varType = VT_ARRAY;
	}
	void stringToArray() {
		vValues.removeAllElements();
		int s = varValue.length();
		// Strips the braces and splits on commas, so {3,4} gives elements 3 and 4.
		String stmp = varValue.substring(1, s-1);
		String[] sarr = stmp.split(",");
		s = sarr.length;
		for (int i=0; i<s; i++) {
			vValues.addElement(sarr[i]);
		}
	}
	
	public int getType() {
		return varType;
	}
	
	public boolean equals(Object o) {
		if (this==o) return true;
		if (o instanceof BerpRuntimeValue) {
			BerpRuntimeValue oo = (BerpRuntimeValue)o;
			if (varType!=oo.varType) {
				return false;
			}
			if (!this.getValue().equals(oo.getValue())) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	public void setValue(String val) {
		varValue = val;
	
		varType = getValueType(val);
		
		if (varType==VT_ARRAY) {
			stringToArray();
		}
	}
	
	static int getValueType(String v) {
		try {
			Integer.parseInt(v);
			return VT_INT;
		} catch (Exception e) {
			// An empty string fails parseInt and is typed as a string before the brace check.
			int s = v.length();
			if (s==0) return VT_STRING;
			if (v.charAt(0)=='{' && v.charAt(s-1)=='}') {
				return VT_ARRAY;
			}
		}
		return VT_STRING;
	}
	
	public int getIntValue() {
		return Integer.parseInt(varValue);
	}
	
	public void setArrayValue(int iIdx, int val) {
		String sVal = "" + val;
		
		// Pads with 0 up to the index. Example: on an empty array, setArrayValue(2, 7) gives
		// {0,0,7}.
		while (vValues.size()<(iIdx+1)) {
			vValues.addElement(new String("0"));
		}
		
		vValues.setElementAt(sVal, iIdx);

		arrayToString();
	} 
	
	public int getArrayValue(int iIdx) {
		// Reading past the end grows the array with 0 at that index and returns 0.
		if (iIdx>=vValues.size()) {
			setArrayValue(iIdx, 0);
			return 0;
		}
		String sVal = (String)vValues.get(iIdx);
		
		return Integer.parseInt(sVal);
	}
	
	public int getArrayLength() {
		return vValues.size();
	}
}
