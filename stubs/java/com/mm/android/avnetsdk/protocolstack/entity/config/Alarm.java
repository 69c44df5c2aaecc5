// Stand-in for the vendor SDK's Alarm: the alarm input configuration, one table per input.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class Alarm {
	public AlarmOption[] tables;
}
