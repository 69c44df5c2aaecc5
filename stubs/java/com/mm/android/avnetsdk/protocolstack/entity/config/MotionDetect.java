// Stand-in for the vendor SDK's MotionDetect: the motion detection configuration, one table per channel.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class MotionDetect {
	public MotionDetectOption[] tables;
}
