/*
 * A behavior-tree node: one component, a behavior text with its BehaviorType, and an optional
 * special node operator. Nodes are joined by BTEdge objects. Each node has one parent edge and a
 * list of child edges kept in the order they were added, and callers attach these with
 * addParentEdge and addChildEdge.
 */
package bre;

import java.util.ArrayList;

public class BTNode {
	String id;
	Component component;
	String behavior;
	BehaviorType behaviorType;
	SpecialEdge nodeOperator;
	/**
	 * Null until addParentEdge is called; a later call replaces the earlier edge.
	 */
	BTEdge parentEdge;
	ArrayList<BTEdge> childEdges;
	
	public BTNode(String pID, Component pComponent, String pBehavior, BehaviorType pBehaviorType)
	{
	id = pID;
	component = pComponent;
	behavior = pBehavior;
	behaviorType = pBehaviorType;		
	childEdges = new ArrayList<BTEdge>();
	}
	
public BTNode(String pID, Component pComponent, String pBehavior, BehaviorType pBehaviorType, SpecialEdge pNodeOperator)
{
	id = pID;
	component = pComponent;
	behavior = pBehavior;
	behaviorType = pBehaviorType;	
	nodeOperator = pNodeOperator;	
	childEdges = new ArrayList<BTEdge>();
}
	
	/**
	 * A node keeps only one parent edge, so calling this again drops the previous one.
	 */
	public void addParentEdge(BTEdge pParent)
	{
		parentEdge = pParent;
	}
	
	public void addChildEdge(BTEdge pChild)
	{
		childEdges.add(pChild);
	}		
	
	String getID()
	{
		return id;
	}
	
	String getComponentName()
	{
		return component.getComponentName();
	}
	
	Component getComponent()
	{
		return component;
	}
	
	BehaviorType getBehaviorType()
	{
		return behaviorType;
	}
	
	SpecialEdge getNodeOperator()
	{
		return nodeOperator;
	}
	
	String getBehavior()
	{
		return behavior;
	}
	
	/**
	 * ExpressionParser rewrites an input event's behavior through this method once its assignment
	 * has been applied.
	 */
	void setBehavior(String pBehavior)
	{
		behavior = pBehavior;
	}
	
	BTEdge getParentEdge()
	{
		return parentEdge;
	}
	
	ArrayList<BTEdge> getChildEdges()
	{
		return childEdges;
	}
	
	public String toString()
	{
		// Needs a non-null component or it throws NullPointerException; the operator is appended
		// with no space before it.
		String out = id + " " + component.getComponentName() + " " + behavior + " " + behaviorType;
		if (nodeOperator != null)
		{
		out = out + nodeOperator;
		}
		return out;
	}	

	
}
