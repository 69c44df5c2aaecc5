// Stand-in for the vendor SDK's IAV_NetWorkListener: told when a stream connection is lost.
package com.mm.android.avnetsdk.param;

public interface IAV_NetWorkListener {
	int onConnectStatus(AV_HANDLE handle, boolean bConnected, AV_HANDLE loginHandle, Object userParam);
}
