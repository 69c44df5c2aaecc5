/*
 * One result entry from searchDayDetail: the start date and time are full, while the end has only
 * a time of day.
 */
package com.bridanix.merchant.wrappers.raysharp.data;

public class SearchChannelObject {

    public int type = 0;
    public int fileSize = 0;

    public int dvrId = 0;
    public int channel = 0;

    public int startYear = 0;
    public int startMonth = 0;
    public int startDay = 0;
    public int startHour = 0;
    public int startMin = 0;
    public int startSec = 0;
    public int endHour = 0;
    public int endMin = 0;
    public int endSec = 0;
}
