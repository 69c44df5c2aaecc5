// Stand-in for the vendor SDK's TIMESECTION: one binary time section: its enable mask and start/end time.
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class TIMESECTION {
	public int enable;
	public int startHour;
	public int startMinute;
	public int startSecond;
	public int endHour;
	public int endMinute;
	public int endSecond;
}
