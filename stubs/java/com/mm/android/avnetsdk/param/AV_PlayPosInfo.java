// Stand-in for the vendor SDK's AV_PlayPosInfo: the device time a playback has reached.
package com.mm.android.avnetsdk.param;

public class AV_PlayPosInfo {
	public AV_Time curTime;
}
