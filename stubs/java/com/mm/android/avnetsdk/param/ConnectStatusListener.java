// Stand-in for the vendor SDK's ConnectStatusListener: told when a device connection drops.
package com.mm.android.avnetsdk.param;

public interface ConnectStatusListener {
	public int onConnectStatus(AV_HANDLE handle, boolean bConnected, String strDevIp, int nDevPort, Object userParam);
}
