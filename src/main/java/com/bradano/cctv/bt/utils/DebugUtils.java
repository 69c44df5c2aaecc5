/*
 * Static wrappers that send messages to android.util.Log at a chosen level. Multi-line messages
 * are split so each line becomes its own entry, prefixed with the caller's tag.
 */
package com.bradano.cctv.bt.utils;

/**
 * Used to log messages under the CCTV tag.
 */
public class DebugUtils
{
    private static final java.lang.String TAG_TO_USE = "CCTV";

    /**
     * Timing log; currently does nothing.
     *
     * @param _local_tag in fact this tag will log after the CCTV tag
     * @param _to_log the message to log
     * @param _elapsed_time
     */
    public static void logTime(final java.lang.String _local_tag,
                               final java.lang.String _to_log,
                               final long _elapsed_time)
    {
    }

    /**
     * Each line is logged as localTag.line under CCTV. For example, logd("NET", "up\nready")
     * writes NET.up and NET.ready as two debug entries. split drops trailing empty strings, so a
     * final newline adds no entry, and a null message throws here.
     */
    private static void log(final int _log_level, java.lang.String _local_tag, java.lang.String _to_log)
    {
        java.lang.String[] messages = _to_log.split("\n");
        for (java.lang.String message : messages)
        {
            switch (_log_level)
            {
                case android.util.Log.VERBOSE:
                    android.util.Log.v(TAG_TO_USE, _local_tag + "." + message);
                    break;
                case android.util.Log.DEBUG:
                    android.util.Log.d(TAG_TO_USE, _local_tag + "." + message);
                    break;
                case android.util.Log.WARN:
                    android.util.Log.w(TAG_TO_USE, _local_tag + "." + message);
                    break;
                case android.util.Log.INFO:
                    android.util.Log.i(TAG_TO_USE, _local_tag + "." + message);
                    break;
                case android.util.Log.ERROR:
                    android.util.Log.e(TAG_TO_USE, _local_tag + "." + message);
                    break;
                // Levels outside the five handled, such as ASSERT, are logged at debug level.
                default:
                    android.util.Log.d(TAG_TO_USE, _local_tag + "." + message);
                    break;
            }
        }
    }

    /**
     * Each public method only fixes the level and delegates to log.
     */
    public static void logv(java.lang.String _local_tag, java.lang.String _to_log)
    {
        log(android.util.Log.VERBOSE, _local_tag, _to_log);
    }

    public static void logd(java.lang.String _local_tag, java.lang.String _to_log)
    {
        log(android.util.Log.DEBUG, _local_tag, _to_log);
    }

    public static void logw(java.lang.String _local_tag, java.lang.String _to_log)
    {
        log(android.util.Log.WARN, _local_tag, _to_log);
    }

    public static void logi(java.lang.String _local_tag, java.lang.String _to_log)
    {
        log(android.util.Log.INFO, _local_tag, _to_log);
    }

    public static void loge(java.lang.String _local_tag, java.lang.String _to_log)
    {
        log(android.util.Log.ERROR, _local_tag, _to_log);
    }

}
