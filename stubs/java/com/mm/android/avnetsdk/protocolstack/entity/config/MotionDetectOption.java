// Stand-in for the vendor SDK's MotionDetectOption: motion detection of one channel: switch, level, region
// rows and linked actions.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class MotionDetectOption {
	public boolean enable;
	public int level;
	public long[] region;
	public EventHandler eventHandler;
}
