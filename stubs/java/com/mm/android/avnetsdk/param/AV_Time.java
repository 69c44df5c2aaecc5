// Stand-in for the vendor SDK's AV_Time: a date and time of day.
package com.mm.android.avnetsdk.param;

public class AV_Time {
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinute;
	public int nSecond;

	public AV_Time() {
	}

	// The milliseconds are not kept: device times are to the second.
	public AV_Time(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		nYear = year;
		nMonth = month;
		nDay = day;
		nHour = hour;
		nMinute = minute;
		nSecond = second;
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
	}
}
