/*
 * Stand-in for the Elvin client library: the listener a connection calls with each
 * notification that matches one of its subscriptions.
 */
package org.avis.client;

public interface GeneralNotificationListener {
	/**
	 * Called on the connection's own reading thread, never on the caller's.
	 */
	public void notificationReceived(GeneralNotificationEvent evt);
}
