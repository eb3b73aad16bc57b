/*
 * Receives a component's state and attribute changes once it is linked to that component.
 */
package bre;

public interface ComponentShell
{
public void stateRealization(String pState);

public void setAttribute(String pName, String pValue);

public void setComponent(Component pComponent);
}
