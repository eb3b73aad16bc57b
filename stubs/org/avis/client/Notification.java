/*
 * Stand-in for the Elvin client library: a notification, a set of named text fields.
 */
package org.avis.client;

import java.util.Hashtable;

public class Notification {
	/** Field name to value; Elvin writes and reads them on the wire. */
	Hashtable<String, String> fields = new Hashtable<String, String>();

	public Notification(){
	}

	public void set(String name, String value){
		fields.put(name, value);
	}

	/**
	 * The value of the field, or null when the notification has no such field.
	 */
	public Object get(String name){
		return fields.get(name);
	}
}
