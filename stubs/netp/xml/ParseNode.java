/*
 * Stand-in for the XML part of the drawing library the project uses (not served by any
 * registry): one element read by ParseTree, with its text value and child elements.
 */
package netp.xml;

import java.util.Vector;

public class ParseNode {
	String m_tag;
	StringBuffer m_value = new StringBuffer();
	Vector<ParseNode> m_children = new Vector<ParseNode>();

	ParseNode(String tag) {
		m_tag = tag;
	}

	public String getTag() {
		return m_tag;
	}

	public String getValue() {
		return m_value.toString();
	}

	public int getChildNum() {
		return m_children.size();
	}

	public ParseNode getChild(int i) {
		return m_children.get(i);
	}

	/**
	 * The value of the first child with this tag, or null when there is none.
	 */
	public String getChildValue(String tag) {
		ParseNode nd = findFirstChild(tag);
		if (nd == null) return null;
		return nd.getValue();
	}

	public Vector findChild(String tag) {
		Vector<ParseNode> v = new Vector<ParseNode>();
		for (ParseNode nd : m_children) {
			if (nd.m_tag.equals(tag)) v.add(nd);
		}
		return v;
	}

	public ParseNode findFirstChild(String tag) {
		for (ParseNode nd : m_children) {
			if (nd.m_tag.equals(tag)) return nd;
		}
		return null;
	}
}
