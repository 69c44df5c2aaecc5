// Stand-in for the vendor SDK's AV_IN_Seek: the device time a playback jumps to.
package com.mm.android.avnetsdk.param;

public class AV_IN_Seek {
	public AV_Time stuPlayPos;
}
