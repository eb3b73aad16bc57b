/*
 * Stand-in for the Elvin client library: the event handed to a GeneralNotificationListener.
 */
package org.avis.client;

public class GeneralNotificationEvent {
	public Notification notification;

	GeneralNotificationEvent(Notification n){
		notification = n;
	}
}
