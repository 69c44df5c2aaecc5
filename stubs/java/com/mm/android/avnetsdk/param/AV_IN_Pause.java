// Stand-in for the vendor SDK's AV_IN_Pause: pause (true) or resume (false) a playback.
package com.mm.android.avnetsdk.param;

public class AV_IN_Pause {
	public boolean bPause;
}
