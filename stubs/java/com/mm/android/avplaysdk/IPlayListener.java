// Stand-in for the vendor SDK's IPlayListener: what a player reports to its owner.
package com.mm.android.avplaysdk;

public interface IPlayListener {
    int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight);

    int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime);

    int onLostFrame(IPlayHandle hPlayHandle);

    int onNotSupportStream(IPlayHandle hPlayHandle);

    int onPlayStatus(PlayEvent playEvent);
}
