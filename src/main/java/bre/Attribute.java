/*
 * Named attribute with a text value, kept in a component's list.
 */
package bre;

public class Attribute {
	public String name;
	public String value;

}
