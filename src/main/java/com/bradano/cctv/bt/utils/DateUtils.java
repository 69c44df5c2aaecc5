/*
 * Month arithmetic: addMonth works on a fresh calendar and returns a new Date, while
 * addCalendarMonth shifts and returns the calendar it is given.
 */
package com.bradano.cctv.bt.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    public static Date addMonth(Date date, int number) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        // Calendar clamps the day, so 31 January plus one month gives the last day of February.
        cal.add(Calendar.MONTH, number);
        return cal.getTime();
    }
    public static Calendar addCalendarMonth(Calendar cal, int number) {
        cal.add(Calendar.MONTH, number);
        return cal;
    }
}
