/*
 * Stand-in for the XML part of the drawing library the project uses (not served by any
 * registry): builds a document node by node; appendChild adds to the current node.
 */
package netp.xml;

import java.util.Stack;

public class BuildTree {
	BuildNode m_root;
	Stack<BuildNode> m_path = new Stack<BuildNode>();

	public BuildTree(String rootTag) {
		m_root = new BuildNode(rootTag, "");
		m_path.push(m_root);
	}

	public void appendChild(BuildNode nd) {
		m_path.peek().addChild(nd);
	}

	/**
	 * The last child appended to the current node becomes the current node.
	 */
	public void downTree() {
		BuildNode cur = m_path.peek();
		m_path.push(cur.m_children.lastElement());
	}

	public void upTree() {
		if (m_path.size() > 1) m_path.pop();
	}

	public BuildNode getRoot() {
		return m_root;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		m_root.write(sb);
		return sb.toString();
	}
}
