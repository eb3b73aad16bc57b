/*
 * Holds one component's current state, its possible states and its named attributes. Once setShell
 * links a ComponentShell in both directions, setState and setAttribute update the fields first and
 * then pass the change on to the shell; without a shell, changes stay local.
 */
package bre;

import java.util.ArrayList;
import java.util.Objects;

public class Component
{
	ComponentShell comShell;
	String componentName;
	String currentState;
	ArrayList<String> states;
	ArrayList<Attribute> attributes;
	
	public Component(String pComponentName, String pState, ArrayList<String> pStates, ArrayList<Attribute> pAttributes)
	{
		componentName = pComponentName;
		currentState = pState;
		states = pStates;
		attributes = pAttributes;
		comShell = null;
	}
	
	//sets the component shell for the component
	public void setShell(ComponentShell pShell)
	{
		// Gives the shell a reference back to this component.
		comShell = pShell;
		pShell.setComponent(this);
	}
	
boolean run(String expression, BehaviorType behaviorType)
{
	return false;
}

String getComponentName()
{
	return componentName;
}

String getState()
{
	return currentState;
}

ArrayList<String> getStates()
{
	return states;
}

void setState(String pState)
{
	currentState = pState;
	if (comShell != null)
	{
		comShell.stateRealization(pState);	
	}
}

/**
 * Returns the first matching attribute's value, or null when none matches; Objects.equals lets a
 * null name match a null-named attribute.
 */
String getAttribute(String pName)
{
	for (Attribute attribute : attributes)
	{
		if (Objects.equals(attribute.name, pName))
		{
			return attribute.value;
		}
	}
	return null;
}

/**
 * Updates every attribute with that name, and notifies the shell even when nothing matched here.
 */
void setAttribute(String pName, String pValue)
{
	for (Attribute attribute : attributes)
	{
		if (Objects.equals(attribute.name, pName))
		{
			attribute.value = pValue;
		}
	}
	if (comShell != null)
	{		
	comShell.setAttribute(pName, pValue);
	}
}

ArrayList<Attribute> getAttributes()
{
	return attributes;
}
}
