/*
 * Bridges the protocol stack to a native library that reads and writes device configuration and
 * capability structures in raw byte buffers. Getters take a received buffer, often with its valid
 * length and a channel count, and return filled Java structures or an int. Setters write Java
 * structures back into a buffer that the caller supplies. The library is loaded once when the
 * class is initialized, before any of these methods can run.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_ALARM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_BLINDDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_COLOR;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_MOTIONDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDiskState;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevDspCap;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassEncodeOption;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;

public class NativeProtocolHelper {
    public static final int SN_CONFIG_CAPTURE = 1;
    public static final int SN_CONFIG_CAPTURE_V2201 = 2;
    public static final int SN_NEW_CONFIG_CAPTURE = 3;

    public static final int SN_DIRINFO = 4;
    public static final int SN_DIRINFO2 = 5;
    public static final int SN_DIRINFO3 = 6;
    
    static
    {
        // The name is mapped to a platform library file (lib…so on Android); if loading fails,
        // class initialization fails and none of the native methods can be used.
        System.loadLibrary("NativeProtocolHelper");
    }
    
    public native static void setConfigColor(byte[] buffer, CONFIG_COLOR[] color, int nChannel);
    /**
     * Getters take the received byte count apart from the array, so a buffer longer than its valid
     * data can be passed in.
     */
    public native static CONFIG_COLOR[] getConfigColor(byte[] buffer, int nRecavLen, int iChannel);
    
    public native static CONFIG_MOTIONDETECT[] getMotionEvent(byte[] buffer, int nRecavLen, int nChannel);
    /**
     * Setters return nothing; their only output is what the native side writes into the caller's
     * buffer.
     */
    public native static void setMotionEvent(byte[] buffer, CONFIG_MOTIONDETECT[] motion, int nLen, int nChannel);
    
    public native static CONFIG_ALARM[] getAlarmEvent(byte[] buffer, int nRecavLen, int nChannel);
    public native static void setAlarmEvent(byte[] buffer, CONFIG_ALARM[] alarm, int nLen, int nChannel);
    
    public native static CONFIG_BLINDDETECT getCoverEvent(byte[] buffer, int nRecavLen, int nChannel);
    public native static void setCoverEvent(byte[] buffer, CONFIG_BLINDDETECT blind, int nLen, int nChannel);
    
    public native static CONFIG_WORKSHEET getWorkSheet(byte[] buffer);
    public native static void setWorkSheet(byte[] buffer, CONFIG_WORKSHEET config, TIMESECTION[] sectionConfig);
    /**
     * Both variants return nothing and pack the date and time fields into the caller's buffer.
     */
    public native static void getDHTIMEBuffer(byte[] buffer, int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond);
    public native static void getDHTIMEBuffer2(byte[] buffer, int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond);
    
    
    /**
     * The int array is passed alongside the buffer, so the native side can fill it as a second
     * output next to the returned int.
     */
    public native static int getExtStream(byte[] buffer, int[] analogChn);
    
    public native static ClassPrevideoCapture[] getPreCapture(byte[] data, int length);
    /**
     * Results go into the caller's DIRINFO2 array, which must therefore be allocated before the
     * call.
     */
    public native static void  getDirInfo3(byte[] gmtData, int structLen, int gmtDataLen, DIRINFO2[] dirInfo);
    public native static void  getDirInfo(byte[] gmtData, int structLen, int gmtDataLen, DIRINFO2[] dirInfo);
    
    public native static ClassEncodeOption[] getAssiOption(byte[] data, int analogNum, int digitalNum);
    public native static void setAssiOption(byte[] data, ClassEncodeOption[] option, int analogNum);
    
    /**
     * Both the returned int and afArray carry results; afArray must be allocated by the caller.
     */
    public native static int getTalkFormat(byte[] data, int nTalkMode, int nTalkNum, AV_Audio_Format[] afArray, int dataLen);
    
    public native static RecordEnable getRecordEnable(byte[] data, int channelNum);
    
    public native static int getVideoStandard(byte[] data, int structLen);
    
    public native static int getEncodeCap(byte[] data);
    
    public native static int getStructSize(int structName);
    
    public native static ClassDevDspCap getDevDspCap(byte[] data, int capLen);
    
    public native static ClassDevDiskState[] getDiskState(byte[] data, int nDiskCount);
}
