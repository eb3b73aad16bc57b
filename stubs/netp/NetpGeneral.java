/*
 * Stand-in for the general helpers of the drawing library the project uses (not served by any
 * registry).
 */
package netp;

public class NetpGeneral {
	/**
	 * Text that is not a whole number gives 0.
	 */
	public static int stringToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
