/*
 * Gives the same defaults as the other implementation: a null current date becomes midnight one
 * day before the started date, which must then be non-null, and a null started date becomes
 * midnight of the following day; given dates pass through untouched.
 */
package com.bridanix.merchant.wrappers.time;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SequenceListRaySharp extends SequenceListAbstract {

    @Override
    public Calendar getActivityPostResumeCurrentDate(Calendar currentDate, Calendar startedDate) {
        if (currentDate == null) {
            currentDate = new GregorianCalendar();
            currentDate.set(startedDate.get(Calendar.YEAR), startedDate.get(Calendar.MONTH), startedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            currentDate.add(Calendar.DAY_OF_YEAR, -1);
        }
        return currentDate;
    }

    @Override
    public Calendar getActivityPostResumeStartedDate(Calendar startedDate) {
        if (startedDate == null) {
            startedDate = new GregorianCalendar();
            startedDate.set(startedDate.get(Calendar.YEAR), startedDate.get(Calendar.MONTH), startedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // Midnight today plus one day; on the last day of a year this rolls into the new year.
            startedDate.add(Calendar.DAY_OF_YEAR, 1);
        }
        return startedDate;
    }

}
