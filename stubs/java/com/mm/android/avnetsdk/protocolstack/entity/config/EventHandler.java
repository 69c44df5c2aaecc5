// Stand-in for the vendor SDK's EventHandler: the actions an event triggers: recording, alarm outputs,
// snapshots.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class EventHandler {
	public boolean recordEnable;
	public int[] recordChannels;
	public boolean alarmOutEnable;
	public int[] alarmOutChannels;
	public boolean snapshotEnable;
	public int[] snapshotChannels;
}
