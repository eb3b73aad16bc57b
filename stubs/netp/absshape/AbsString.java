/*
 * Stand-in for the abstract shapes of the drawing library the project uses (not served by any
 * registry): a text to be drawn, held as given.
 */
package netp.absshape;

import java.awt.Color;
import java.awt.Font;

public class AbsString {
	int m_align;
	Font m_font;
	int m_x, m_y;
	String m_string;
	Color m_color;

	public void setAlign(int a) {
		m_align = a;
	}

	public void setFont(Font f) {
		m_font = f;
	}

	public void setPosition(int x, int y) {
		m_x = x;
		m_y = y;
	}

	public void setString(String s) {
		m_string = s;
	}

	public void setColor(Color c) {
		m_color = c;
	}
}
