/*
 * Stand-in for the Elvin router: listens on the host and port of the router URL and passes every
 * notification any connection sends to every connection, the sender included; each client keeps
 * only what matches its own subscriptions (see org.avis.client.Elvin for the frame format).
 *
 * Start: java org.avis.router.Router [elvin://localhost:2917]
 * Without an argument the URL is the "elvin" setting of berp.properties in the working folder.
 */
package org.avis.router;

import berp.BerpConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Vector;

public class Router implements Runnable {
	private ServerSocket server;
	private Vector<Link> links = new Vector<Link>();
	private boolean closed = false;

	/**
	 * Binds the port at once; start() or run() then accepts connections.
	 */
	public Router(String host, int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	/**
	 * Accepts connections on a daemon thread.
	 */
	public void start(){
		Thread t = new Thread(this, "Router");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Accepts connections until close(); each gets a daemon thread reading its frames.
	 */
	public void run(){
		try {
			while(true){
				Link l = new Link(server.accept());
				links.add(l);
				Thread t = new Thread(l, "Router link");
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e) {
			if(!closed)
				e.printStackTrace();
		}
	}

	public void close(){
		closed = true;
		try {
			server.close();
		}
		catch (IOException e) {
		}
		Link[] all = links.toArray(new Link[0]);
		for(int i = 0; i < all.length; i++)
			all[i].drop();
	}

	void passOn(byte[] frame){
		Link[] all = links.toArray(new Link[0]);
		for(int i = 0; i < all.length; i++){
			try {
				synchronized(all[i].out){
					all[i].out.write(frame);
					all[i].out.flush();
				}
			}
			catch (IOException e) {
				all[i].drop();
			}
		}
	}

	/**
	 * One connection: reads whole frames and passes each on unchanged.
	 */
	class Link implements Runnable {
		Socket socket;
		DataInputStream in;
		DataOutputStream out;

		Link(Socket s) throws IOException {
			socket = s;
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		}

		public void run(){
			try {
				while(true){
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					DataOutputStream frame = new DataOutputStream(buf);
					int count = in.readInt();
					frame.writeInt(count);
					// Each field is a name and a value, each a byte length and its bytes.
					for(int i = 0; i < count * 2; i++){
						byte[] b = new byte[in.readInt()];
						in.readFully(b);
						frame.writeInt(b.length);
						frame.write(b);
					}
					passOn(buf.toByteArray());
				}
			}
			catch (Exception e) {
				// A dropped connection is removed quietly.
			}
			drop();
		}

		void drop(){
			links.remove(this);
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String url;
		if(args.length > 0){
			url = args[0];
		}
		else {
			BerpConfig.init();
			url = BerpConfig.getConfig("elvin");
		}
		URI uri = new URI(url == null ? "" : url);
		if(uri.getHost() == null || uri.getPort() < 0){
			System.out.println("Cannot read router URL: " + url);
			System.exit(1);
		}
		Router r = new Router(uri.getHost(), uri.getPort());
		System.out.println("Router listening on " + url);
		r.run();
	}
}
