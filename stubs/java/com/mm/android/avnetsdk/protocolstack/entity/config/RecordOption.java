// Stand-in for the vendor SDK's RecordOption: the record plan of one channel: 7 days of 6 time sections.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class RecordOption {
	public int preRecord;
	public boolean redundancy;
	public boolean snapShot;
	public int stream;
	public TimeSection[][] stuTimeSect = new TimeSection[7][6];
}
