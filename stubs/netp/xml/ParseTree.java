/*
 * Stand-in for the XML part of the drawing library the project uses (not served by any
 * registry): reads back the documents that BuildTree writes.
 */
package netp.xml;

public class ParseTree {
	ParseNode m_root;
	String m_text;
	int m_pos;

	/**
	 * A text that is not a document leaves the root null, and getDocType then returns null.
	 */
	public void parse(String text) {
		m_text = text;
		m_pos = 0;
		try {
			skipProlog();
			m_root = parseElement();
		} catch (RuntimeException e) {
			m_root = null;
		}
	}

	public ParseNode getRoot() {
		return m_root;
	}

	public String getDocType() {
		if (m_root == null) return null;
		return m_root.getTag();
	}

	void skipProlog() {
		for (;;) {
			while (Character.isWhitespace(m_text.charAt(m_pos))) m_pos++;
			if (m_text.startsWith("<?", m_pos)) m_pos = m_text.indexOf("?>", m_pos) + 2;
			else if (m_text.startsWith("<!", m_pos)) m_pos = m_text.indexOf(">", m_pos) + 1;
			else return;
		}
	}

	ParseNode parseElement() {
		expect("<");
		int end = m_pos;
		while (" \t\r\n/>".indexOf(m_text.charAt(end)) < 0) end++;
		ParseNode nd = new ParseNode(m_text.substring(m_pos, end));
		m_pos = end;
		// Attributes are read over; no caller asks for them.
		while (m_text.charAt(m_pos) != '>' && !m_text.startsWith("/>", m_pos)) {
			if (m_text.charAt(m_pos) == '"') m_pos = m_text.indexOf('"', m_pos + 1);
			m_pos++;
		}
		if (m_text.startsWith("/>", m_pos)) {
			m_pos += 2;
			return nd;
		}
		m_pos++;
		for (;;) {
			int lt = m_text.indexOf('<', m_pos);
			nd.m_value.append(unescape(m_text.substring(m_pos, lt)));
			m_pos = lt;
			if (m_text.startsWith("</", m_pos)) {
				expect("</" + nd.m_tag);
				m_pos = m_text.indexOf('>', m_pos) + 1;
				return nd;
			}
			if (m_text.startsWith("<!--", m_pos)) m_pos = m_text.indexOf("-->", m_pos) + 3;
			else nd.m_children.add(parseElement());
		}
	}

	void expect(String s) {
		if (!m_text.startsWith(s, m_pos)) throw new IllegalArgumentException("expected " + s + " at " + m_pos);
		m_pos += s.length();
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
