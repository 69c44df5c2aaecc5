// Stand-in for the vendor SDK's ITPListener: callbacks of a transport connection.
package com.mm.android.tplayer;

public interface ITPListener {
	public int onData(int nConnId, byte[] buffer, int nLen);

	public int onSendDataAck(int nConnId, int nId);

	public int onDisconnect(int nConnId);

	public int onReconnect(int nConnId);
}
