// Stand-in for the vendor SDK's IAV_DataListener: receives raw stream data when no view plays it.
package com.mm.android.avnetsdk.param;

public interface IAV_DataListener {
	int onData(AV_HANDLE handle, byte[] buffer, int nOffset, int nLen, AV_MediaInfo mediaInfo, Object userParam);
}
