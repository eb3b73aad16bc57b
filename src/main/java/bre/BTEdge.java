/*
 * Links a parent BTNode to a child BTNode in one of two forms. A regular edge has a branching and
 * a composition, and its type is null. A special edge has a SpecialEdge type, and its branching
 * and composition are null.
 */
package bre;

public class BTEdge {
	BTNode parent;
	BTNode child;
	Composition composition;
	Branching branching;
	SpecialEdge type;	
	
	public BTEdge(BTNode pParent, BTNode pChild, Branching pBranching, Composition pComposition)
	{
		parent = pParent;
		child = pChild;
		composition = pComposition;
		branching = pBranching;
		type = null;
	}	
	
	BTNode getParent()
	{
		return parent;			
	}
	
	BTNode getChild()
	{
		return child;
	}
	
	Composition getComposition()
	{
		return composition;
	}
	
	Branching getBranching()
	{
		return branching;
	}
	
	public BTEdge(BTNode pParent, BTNode pChild, SpecialEdge pType)
	{
		parent = pParent;
		child = pChild;
		composition = null;
		branching = null;
		type = pType;
	}
	
	SpecialEdge getType()
	{
		return type;
	}
}
