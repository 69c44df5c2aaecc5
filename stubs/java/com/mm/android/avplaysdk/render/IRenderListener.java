// Stand-in for the vendor SDK's IRenderListener: what the decoder (DHPlayer) reports to its player.
package com.mm.android.avplaysdk.render;

public interface IRenderListener {
    void onVideoInfo(int nInfoType, int nFrameRate, int nWidth, int nHeight, int nTime);

    void onPlayPosition(int nCurTime);

    void onFrameData(byte[] avData, int nOffset, int nLen);
}
