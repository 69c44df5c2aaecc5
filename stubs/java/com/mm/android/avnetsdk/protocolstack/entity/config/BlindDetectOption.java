// Stand-in for the vendor SDK's BlindDetectOption: blind detection of one channel: switch, level, region and
// linked actions.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class BlindDetectOption {
	public boolean enable;
	public int level;
	public String region;
	public EventHandler eventHandler;
}
