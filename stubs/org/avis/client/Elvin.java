/*
 * Stand-in for the Elvin client library: one connection to the router (see
 * org.avis.router.Router). Every notification sent goes to the router, which passes it to every
 * connection; each connection hands its listeners only those that match one of its subscriptions.
 *
 * Wire format, both ways: one frame per notification, written with DataOutputStream:
 * an int field count, then for each field its name and its value, each as an int byte length
 * followed by that many UTF-8 bytes.
 */
package org.avis.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Elvin {
	/** One term of a subscription: Field == 'value', then && or the end. */
	private static final Pattern TERM =
		Pattern.compile("\\s*(\\w+)\\s*==\\s*'([^']*)'\\s*(&&|$)");

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private Vector<Hashtable<String, String>> subscriptions = new Vector<Hashtable<String, String>>();
	private Vector<GeneralNotificationListener> listeners = new Vector<GeneralNotificationListener>();
	private boolean closed = false;

	/**
	 * Connects to the router at a URL such as elvin://localhost:2917; throws when it cannot.
	 */
	public Elvin(String url) throws IOException {
		URI uri;
		try {
			uri = new URI(url == null ? "" : url);
		}
		catch (URISyntaxException e) {
			throw new IOException("Cannot read router URL: " + url);
		}
		if(uri.getHost() == null || uri.getPort() < 0)
			throw new IOException("Cannot read router URL: " + url);
		socket = new Socket(uri.getHost(), uri.getPort());
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		Thread reader = new Thread(new Receiver(), "Elvin reader " + url);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Closes the connection when the JVM exits.
	 */
	public void closeOnExit(){
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run(){
				close();
			}
		});
	}

	/**
	 * Adds a subscription: terms of the form Field == 'value' joined by &&. A notification
	 * matches when every field it names has that value.
	 */
	public void subscribe(String expr){
		Hashtable<String, String> terms = new Hashtable<String, String>();
		Matcher m = TERM.matcher(expr);
		int pos = 0;
		while(true){
			m.region(pos, expr.length());
			if(!m.lookingAt())
				throw new IllegalArgumentException("Cannot read subscription: " + expr);
			terms.put(m.group(1), m.group(2));
			pos = m.end();
			if(m.group(3).length() == 0)
				break;
		}
		subscriptions.add(terms);
	}

	public void addNotificationListener(GeneralNotificationListener l){
		listeners.add(l);
	}

	public void send(Notification n) throws IOException {
		synchronized(out){
			if(closed)
				throw new IOException("Connection closed");
			out.writeInt(n.fields.size());
			Enumeration<String> names = n.fields.keys();
			while(names.hasMoreElements()){
				String name = names.nextElement();
				writeText(name);
				writeText(n.fields.get(name));
			}
			out.flush();
		}
	}

	/**
	 * Safe to call more than once.
	 */
	public void close(){
		synchronized(out){
			closed = true;
		}
		try {
			socket.close();
		}
		catch (IOException e) {
		}
	}

	private void writeText(String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private String readText() throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	private boolean matches(Notification n){
		for(int i = 0; i < subscriptions.size(); i++){
			Hashtable<String, String> terms = subscriptions.get(i);
			boolean all = true;
			Enumeration<String> names = terms.keys();
			while(all && names.hasMoreElements()){
				String name = names.nextElement();
				all = terms.get(name).equals(n.fields.get(name));
			}
			if(all)
				return true;
		}
		return false;
	}

	/**
	 * Reads every frame the router sends, so the router never waits on this connection, and
	 * calls the listeners with those that match.
	 */
	private class Receiver implements Runnable {
		public void run(){
			try {
				while(true){
					Notification n = new Notification();
					int count = in.readInt();
					for(int i = 0; i < count; i++){
						String name = readText();
						n.set(name, readText());
					}
					if(!matches(n))
						continue;
					for(int i = 0; i < listeners.size(); i++){
						try {
							listeners.get(i).notificationReceived(new GeneralNotificationEvent(n));
						}
						catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch (IOException e) {
				// Closed here or by the router: the connection ends quietly.
			}
		}
	}
}
