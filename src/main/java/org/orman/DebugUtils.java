package org.orman;

import android.util.Log;

/**
 * @exclude
 * Used internally both for debugging and logging
 */
public class DebugUtils {
    /**
     * Writes msg to the Android log under the fixed tag "Orman", one entry per line of msg so each
     * line carries the mName prefix. A null msg throws NullPointerException at split.
     */
    private static void log(int id, String mName, String msg) {
        String[] tmp;
        // split drops trailing empty strings, so "a\n\n" logs only "a"; an empty msg still logs
        // one entry, "mName.".
        tmp = msg.split("\n");

        for (String s: tmp) {
            switch (id) {
                case Log.VERBOSE: Log.v("Orman", mName + "." + s); break;
                case Log.INFO: Log.i("Orman", mName + "." + s); break;
                case Log.WARN: Log.w("Orman", mName + "." + s); break;
                case Log.ERROR: Log.e("Orman", mName + "." + s); break;
                // Any level not matched above, including Log.DEBUG and ASSERT, falls back to
                // debug.
                default: Log.d("Orman", mName + "." + s); break;
            }
        }
    }

    /**
     * Log it, verbose.
     * @param mName class.method name
     * @param msg log message
     */
    public static void logv(String mName, String msg) {
        log(Log.VERBOSE, mName, msg);
    }

    /**
     * Log it, debug.
     * @param mName class.method name
     * @param msg log message
     */
    public static void logd(String mName, String msg) {
        log(Log.DEBUG, mName, msg);
    }

    /**
     * Log it, warning.
     * @param mName class.method name
     * @param msg log message
     */
    public static void logw(String mName, String msg) {
        log(Log.WARN, mName, msg);
    }

    /**
     * Log it, info.
     * @param mName class.method name
     * @param msg log message
     */
    public static void logi(String mName, String msg) {
        log(Log.INFO, mName, msg);
    }

    /**
     * Log it, error.
     * @param mName class.method name
     * @param msg log message
     */
    public static void loge(String mName, String msg) {
        log(Log.ERROR,mName, msg);
    }

    /**
     * time is a start stamp from System.currentTimeMillis(); started at 1000 and logged at 1250
     * prints "( 250ms)".
     */
    public static void logTime(String className, String methodName, long time) {
        logd("Orman", className + "." + methodName + " ( "+ (System.currentTimeMillis() - time) +"ms)");
    }
}
