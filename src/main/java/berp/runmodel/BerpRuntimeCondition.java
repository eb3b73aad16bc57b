/*
 * Parses a comparison such as x>=5 into a left variable, an operator and right text. After the
 * caller supplies both values as strings and a value type, it tests them as integers or as
 * strings.
 */
package berp.runmodel;

public class BerpRuntimeCondition {
	/**
	 * Operator codes returned by parseBehaviorString; in the code, RC_SM means left < right and
	 * RC_SE means left <= right.
	 */
	public static final int RC_EQ = 0;
	public static final int RC_LR = 1; // left > right
	public static final int RC_LE = 2; // left >= right
	public static final int RC_SM = 3; // small
	public static final int RC_SE = 4; // small or equal
	public static final int RC_NE = 5; // not equal
	String leftVar;
	String leftVal;
	String rightVar;
	String rightVal;
	int valType;
	int conType;
	
	/**
	 * Two-character operators are searched before one-character ones, so x<=5 is not split at the
	 * lone <. Example: x>=5 gives leftVar x, rightVar 5 and RC_LE. With no operator at all,
	 * leftVar is empty and the whole input becomes rightVar with RC_EQ.
	 */
	public int parseBehaviorString(String inp) {
		
		int idxlen = 1;
		conType = RC_EQ;
		int idx = inp.indexOf("==");
		if (idx>=0) {
			conType = RC_EQ;
			idxlen = 2;
		} else {
			idx = inp.indexOf("<=");
			if (idx>=0) {
				conType = RC_SE;
				idxlen = 2;				
			} else {
				idx = inp.indexOf(">=");
				if (idx>=0) {
					conType = RC_LE;
					idxlen = 2;				
				} else {
					idx = inp.indexOf("!=");
					if (idx>=0) {
						conType = RC_NE;
						idxlen = 2;				
					} else {
						idx = inp.indexOf("<");
						if (idx>=0) {
							conType = RC_SM;	
							idxlen = 1;
						} else {
							idx = inp.indexOf(">");
							if (idx>=0) {
								conType = RC_LR;
								idxlen = 1;
							} else {
								idx = inp.indexOf("=");
								if (idx>=0) {
									conType = RC_EQ;
									idxlen = 1;				
								}								
							}
						}
					}
				}
			}
		}
		
		if (idx==-1) {
			leftVar = "";
			conType = RC_EQ;
			rightVar = inp;
		} else {
			leftVar = inp.substring(0, idx);
			rightVar = inp.substring(idx+idxlen, inp.length());
		}
		return conType;
	}
	
	public String getLeftVar() {
		return leftVar;
	}
	
	public void setLeftVal(String v) {
		leftVal = v;
	}
	
	public String getRightVar() {
		return rightVar;
	}
	
	public void setRightVal(String v) {
		rightVal = v;
	}
	
	public void setValType(int tp) {
		valType = tp;
	}
	
	/**
	 * Any type other than int or string, including array, tests false.
	 */
	public boolean testCondtion() {
		switch (valType) {
		case BerpRuntimeValue.VT_INT:
			return testIntCondition();
		case BerpRuntimeValue.VT_STRING:
			return testStringCondition();
		default: 
			return false;
		}
	}
	
	/**
	 * Strings support only equality and inequality; every ordering operator yields false.
	 */
	boolean testStringCondition() {
		switch(conType) {
		case RC_EQ:
			return leftVal.equals(rightVal);
		case RC_NE:
			return !leftVal.equals(rightVal);
		}
		return false;
	}
	
	boolean testIntCondition() {
		// Both values must be integer text, or parseInt throws NumberFormatException.
		int lv = Integer.parseInt(leftVal);
		int rv = Integer.parseInt(rightVal);
		switch(conType) {
		case RC_EQ:
			if (lv==rv) return true;
			break;
		case RC_LR:
			if (lv>rv) return true;
			break;
		case RC_LE:
			if (lv>=rv) return true;
			break;
		case RC_SM:
			if (lv<rv) return true;
			break;
		case RC_SE:
			if (lv<=rv) return true;
			break;
		case RC_NE:
			if (lv!=rv) return true;
			break;
		}
		return false;
	}
}
