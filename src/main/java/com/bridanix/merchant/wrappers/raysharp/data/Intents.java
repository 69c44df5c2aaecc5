/*
 * Plain int constants in three groups: network message codes, process result kinds, and action
 * codes. They are compared as raw ints, so a value must stay equal to the code the other side
 * sends.
 */
package com.bridanix.merchant.wrappers.raysharp.data;

/**
 * Codes of the messages VideoViewerManager posts for DataObserver callbacks, and their callback types.
 */
public class Intents {
    public static final int NET_MSG_LOGIN_SUCCESS = 5;
    public static final int NET_MSG_LOGIN_FAIL = 9;
    public static final int NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS = 15;
    public static final int NET_MSG_PREVIEW_OPEN_STREAM_FAIL = 16;
    public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS = 26;
    public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL = 27;

    /**
     * The result kinds are numbered 0 to 2.
     */
    public static final int PROCESS_LOGIN_RESULT = 0;
    public static final int PROCESS_LIVE_RESULT = 1;
    public static final int PROCESS_PLAYBACK_RESULT = 2;


    /**
     * The action codes sit in separate ranges above the message codes.
     */
    public static final int ACTION_REFRESH_VIDEO_VIEW = 109;
    public static final int ACTION_SEARCH_DEVICE_DAYS_IN_MONTH = 213;
    public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_DONE = 214;

}
