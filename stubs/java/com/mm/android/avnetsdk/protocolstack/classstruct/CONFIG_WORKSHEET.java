// Stand-in for the vendor SDK's CONFIG_WORKSHEET: a binary record worksheet: 7 days of 6 time sections.
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class CONFIG_WORKSHEET {
	public static class DaySchedule {
		public TIMESECTION[] timesection = new TIMESECTION[6];
	}

	public int iName;
	public DaySchedule[] tsSchedule = new DaySchedule[7];
}
