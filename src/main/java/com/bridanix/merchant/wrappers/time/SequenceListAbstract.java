/*
 * Declares the hooks that fill in missing current and started dates after an activity resumes;
 * SequenceListFactory picks which subclass is used.
 */
package com.bridanix.merchant.wrappers.time;

import java.util.Calendar;

abstract public class SequenceListAbstract {
    abstract public Calendar getActivityPostResumeCurrentDate(Calendar currentDate, Calendar startedDate);

    abstract public Calendar getActivityPostResumeStartedDate(Calendar startedDate);
}
