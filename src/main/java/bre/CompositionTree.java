/*
 * Holds the components and finds one by name, returning the first match or null; every component
 * name must be non-null.
 */
package bre;

import java.util.ArrayList;

public class CompositionTree {
	ArrayList<Component> components;
	
	public CompositionTree(ArrayList<Component> pComponents)
	{
		components = pComponents;
	}

	public ArrayList<Component> getComponents()
	{
		return components;
	}
	
	public Component getComponent(String pComponentName)
	{
		for (Component c : components)
		{
			if (c.getComponentName().equals(pComponentName))
			{
				return c;
			}
		}
		return null;
	}
	
}
