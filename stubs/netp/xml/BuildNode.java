/*
 * Stand-in for the XML part of the drawing library the project uses (not served by any
 * registry): a node of a document being built, written out by BuildTree.
 */
package netp.xml;

import java.util.Vector;

public class BuildNode {
	String m_tag;
	String m_value;
	Vector<String[]> m_atts = new Vector<String[]>();
	Vector<BuildNode> m_children = new Vector<BuildNode>();

	public BuildNode(String tag, String value) {
		m_tag = tag;
		m_value = value;
	}

	public void addChild(BuildNode nd) {
		m_children.add(nd);
	}

	public void setAttribute(String name, String value) {
		m_atts.add(new String[] { name, value });
	}

	static String escape(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The value is written before the children, with no white space added, so ParseTree reads
	 * it back exactly.
	 */
	void write(StringBuffer sb) {
		sb.append("<").append(m_tag);
		for (String[] att : m_atts) {
			sb.append(" ").append(att[0]).append("=\"").append(escape(att[1])).append("\"");
		}
		sb.append(">").append(escape(m_value));
		for (BuildNode nd : m_children) {
			nd.write(sb);
		}
		sb.append("</").append(m_tag).append(">");
	}
}
