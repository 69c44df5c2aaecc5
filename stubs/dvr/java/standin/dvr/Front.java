// Stand-in DVR: what its Dahua and RaySharp fronts share, a loopback server with a thread per connection.
package standin.dvr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class Front {
	protected final DvrStandIn mDvr;
	private final ServerSocket mServer;

	Front(DvrStandIn dvr, int port, final String name) throws IOException {
		mDvr = dvr;
		// Loopback only; a real DVR answers over the network.
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(name + " accept", new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = mServer.accept();
						daemon(name + " connection", new Runnable() {
							public void run() {
								try {
									serve(socket);
								} catch (IOException e) {
									// connection lost
								}
							}
						});
					}
				} catch (IOException e) {
					// server closed
				}
			}
		});
	}

	/** Serves one accepted connection until it ends. */
	abstract void serve(Socket socket) throws IOException;

	int port() {
		return mServer.getLocalPort();
	}

	void close() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
