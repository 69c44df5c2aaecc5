// Stand-in for the vendor SDK's BlindDetect: the video blind detection configuration, one table per channel.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class BlindDetect {
	public BlindDetectOption[] tables;
}
