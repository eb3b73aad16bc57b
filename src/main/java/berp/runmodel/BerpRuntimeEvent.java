/*
 * Event identified by its name and source system name. Equality ignores the attached value, which
 * exists only after setIsInputEvent, so setValue must come after that call.
 */
package berp.runmodel;

public class BerpRuntimeEvent {
	String sourceSystemName;
	String eventString;
	BerpRuntimeValue value;
	boolean isInputEvent;
	
	public BerpRuntimeEvent(String event, String source) {
		sourceSystemName = source;
		eventString = event;
		isInputEvent = false;
	}
	
	/**
	 * Gives an empty source, which isUserEvent reports as true.
	 */
	public BerpRuntimeEvent(String event) {
		this(event, "");
	}
	
	public void setIsInputEvent() {
		isInputEvent = true;
		// Each call replaces any earlier value with a fresh empty one.
		value = new BerpRuntimeValue();
	}
	
	public boolean isInputEvent() {
		return isInputEvent;
	}
	
	public void setValue(String v) {
		value.setValue(v);
	}
	
	public BerpRuntimeValue getValue() {
		return value;
	}
	
	public String getEvent() {
		return eventString;
	}
	
	public String getSource() {
		return sourceSystemName;
	}
	
	public boolean equals(Object o) {
		if (this==o) return true;
		if (o instanceof BerpRuntimeEvent) {
			BerpRuntimeEvent oo = (BerpRuntimeEvent)o;
			if (!eventString.equals(oo.eventString)) {
				return false;
			}
			if (!sourceSystemName.equals(oo.sourceSystemName)) {
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean isUserEvent() {
		if ( sourceSystemName.equals("")) {
			return true;
		}
		return false;
	}
}
