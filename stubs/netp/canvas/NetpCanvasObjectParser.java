/*
 * Stand-in for the drawing library the project uses (not served by any registry): reads back the
 * named values that NetpCanvasObject.stringToString, intToString and booleanToString wrote.
 */
package netp.canvas;

import java.util.Hashtable;

/**
 * The saved form is a run of pieces "name#length#value", where length is the number of
 * characters of value, so a value may hold any text ("#", "=", ";", quotes...). Reading stops at
 * the first piece that is not of that form.
 */
public class NetpCanvasObjectParser {
	Hashtable<String, String> m_values = new Hashtable<String, String>();

	public NetpCanvasObjectParser(String s) {
		if (s == null) return;
		int i = 0;
		while (i < s.length()) {
			int a = s.indexOf('#', i);
			if (a < 0) return;
			int b = s.indexOf('#', a + 1);
			if (b < 0) return;
			int len;
			try {
				len = Integer.parseInt(s.substring(a + 1, b));
			} catch (NumberFormatException e) {
				return;
			}
			if (len < 0 || b + 1 + len > s.length()) return;
			m_values.put(s.substring(i, a), s.substring(b + 1, b + 1 + len));
			i = b + 1 + len;
		}
	}

	/**
	 * null when the value was not saved.
	 */
	public String getStringValue(String name) {
		return m_values.get(name);
	}

	/**
	 * 0 when the value was not saved or is not a whole number.
	 */
	public int getIntValue(String name) {
		try {
			return Integer.parseInt(m_values.get(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * false unless the value "true" was saved.
	 */
	public boolean getBooleanValue(String name) {
		return "true".equals(m_values.get(name));
	}
}
