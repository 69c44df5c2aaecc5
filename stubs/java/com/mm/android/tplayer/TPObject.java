// Stand-in for the vendor SDK's TPObject: the transport layer's start and stop.
package com.mm.android.tplayer;

// The connections are java.net sockets, each with its own reader thread (CTcpSocket), so there is
// no shared transport to start or stop.
public class TPObject {
	public static int startup(int nThreadNum) {
		return 0;
	}

	public static void cleanup() {
	}
}
