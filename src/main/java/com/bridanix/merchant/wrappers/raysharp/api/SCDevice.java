/*
 * Wraps a native video-device library and keeps a Java-side registry of devices for it. Login
 * assigns each IP address a dvrId through getDvrId before calling native login, and every later
 * call names the device by that id. Each DeviceInfo in the registry holds the channel-to-view
 * entries that the add, remove and get PlayVideoData methods manage. The observer and audio player
 * are static, so all SCDevice instances share them. The registry belongs to one instance. The
 * static update, requestRender and write methods forward events and audio to that shared state.
 */
package com.bridanix.merchant.wrappers.raysharp.api;

import android.util.Log;

import com.bridanix.merchant.wrappers.raysharp.data.AudioPlayer;
import com.bridanix.merchant.wrappers.raysharp.data.DataObserver;
import com.bridanix.merchant.wrappers.raysharp.data.DeviceInfo;
import com.bridanix.merchant.wrappers.raysharp.data.PlayVideoData;
import com.bridanix.merchant.wrappers.raysharp.data.SearchChannelObject;
import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SCDevice {
    // Raysharp JNI library
    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("RSIOSNet");
    }

    /**
     * Static, so the last observer set through any instance receives every update and
     * requestRender call; while it is null those events are dropped.
     */
    private static DataObserver mDataObserver = null;
    // Audio Player
    private static AudioPlayer audioPlayer = null;
    /**
     * Registry for this instance only; dvrIds are unique within it because getDvrId reuses or
     * extends them.
     */
    private List<DeviceInfo> mDeviceInfoList = new ArrayList<DeviceInfo>();

    // Constructor
    public SCDevice() {
        // The player is created once, on the first construction, and later instances reuse it.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
    }

    public void setDataUpdater(DataObserver model) {
        mDataObserver = model;
    }

    /**
     * Forwards status events to the observer unchanged.
     */
    public static void update(int type, int data, int reserve, int dvrId, int channel) {
        if (mDataObserver != null)
            mDataObserver.ViewInfoUpdate(type, data, reserve, dvrId, channel);
    }

    public static void requestRender(int dvrId, int channel) {
        if (mDataObserver != null)
            mDataObserver.viewUpdate(dvrId, channel);
    }

    /**
     * Returns the native login result, and the sessionId is only logged. The id is registered
     * before native login, so the entry stays in the registry even if login fails.
     */
    public int loginDevice(String deviceIpAddr, String devicePort,
                           String loginUserName, String loginPassword,
                           String sessionId, int connectType) {
        int dvrId = 0;
        // The order IP, port, user, password is the layout native login receives.
        String[] loginInfo = {deviceIpAddr, devicePort, loginUserName, loginPassword};
        Log.i("loginDevice***", "deviceIpAddr=" + deviceIpAddr + " devicePort="
                + devicePort + " loginUserName=" + loginUserName + " loginPassword=***"
                + " sessionId=" + sessionId + " type=" + connectType);

        // Checked after logging, so a null value still shows in the log before the
        // NullPointerException.
        if (loginInfo[0] == null || loginInfo[1] == null
                || loginInfo[2] == null || loginInfo[3] == null) {
            throw new NullPointerException();
        }

        // Calling again with the same IP reuses its id instead of adding a second entry.
        dvrId = getDvrId(deviceIpAddr);
        return login(loginInfo, dvrId, connectType);
    }

    /**
     * A known IP keeps its stored id; a new IP gets the highest id in the list plus one, so the
     * first new IP gets 1. Example: with ids 2 and 3, a new IP gets 4.
     */
    public int getDvrId(String ip) {
        int dvrid = 0;
        int size = mDeviceInfoList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceInfo = mDeviceInfoList.get(i);
            // A null ip argument never matches here, so each call with null adds a new entry.
            if (deviceInfo.getIp().equals(ip)) {
                return deviceInfo.getDvrId();
            }
            // The maximum is taken over every entry only when no IP matches, which is the only
            // case where it is used.
            dvrid = Math.max(dvrid, deviceInfo.getDvrId());
        }

        // With an empty list, dvrid stays 0 here and the first id becomes 1.
        dvrid = dvrid + 1;
        DeviceInfo deviceInfo = new DeviceInfo(dvrid, ip);
        // Looking up an unknown IP therefore registers it as a side effect.
        mDeviceInfoList.add(deviceInfo);

        Log.i("getDvrId", "ip==============" + ip + " size=" + dvrid);

        return dvrid;
    }

    /**
     * Calls native logout first and always returns 1 whatever that returns. Dropping the
     * DeviceInfo also drops its channel views.
     */
    public int logoutDevice(int dvrId) {
        loginOut(dvrId);
        int size = mDeviceInfoList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceInfo = mDeviceInfoList.get(i);
            if (deviceInfo.getDvrId() == dvrId) {
                mDeviceInfoList.remove(i);
                // The break is needed because remove shifts later entries while size stays cached.
                break;
            }
        }

        return 1;
    }

    /**
     * Returns the first entry whose IP matches, or null, and never creates one, unlike getDvrId.
     */
    public DeviceInfo getDeviceInfo(String ip) {
        DeviceInfo deviceInfo = null;
        int size = mDeviceInfoList.size();
        for (int i = 0; i < size; i++) {
            deviceInfo = mDeviceInfoList.get(i);
            if (deviceInfo.getIp().equals(ip)) {
                return deviceInfo;
            }
        }

        return null;
    }

    public DeviceInfo getDeviceInfo(int dvrId) {
        DeviceInfo deviceInfo = null;
        int size = mDeviceInfoList.size();
        for (int i = 0; i < size; i++) {
            deviceInfo = mDeviceInfoList.get(i);
            if (deviceInfo.getDvrId() == dvrId) {
                return deviceInfo;
            }
        }

        return null;
    }

    /**
     * Does nothing when dvrId is unknown. When the channel already has an entry, that entry keeps
     * its old view and the new one is not stored.
     */
    public void addPlayVideoData(int dvrId, int channel, OpenGLSurfaceView openGLSurfaceV) {
        int size = mDeviceInfoList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceInfo = mDeviceInfoList.get(i);
            if (deviceInfo.getDvrId() == dvrId) {

                List<PlayVideoData> playVideoDataList = deviceInfo
                        .getPlayVideoDataList();
                int videoSize = playVideoDataList.size();
                for (int j = 0; j < videoSize; j++) {
                    PlayVideoData playVideoData = playVideoDataList.get(j);
                    if (playVideoData.getChannel() == channel) {
                        return;
                    }
                }

                PlayVideoData playVideoData = new PlayVideoData(channel, openGLSurfaceV);
                playVideoDataList.add(playVideoData);
            }
        }
    }

    /**
     * Removes the first entry for the channel and does nothing if the device or channel is absent.
     */
    public void removePlayVideoData(int dvrId, int channel) {
        int size = mDeviceInfoList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceInfo = mDeviceInfoList.get(i);
            if (deviceInfo.getDvrId() == dvrId) {

                List<PlayVideoData> playVideoDataList = deviceInfo
                        .getPlayVideoDataList();
                int videoSize = playVideoDataList.size();
                for (int j = 0; j < videoSize; j++) {
                    PlayVideoData playVideoData = playVideoDataList.get(j);
                    if (playVideoData.getChannel() == channel) {
                        // Returning right away keeps the loop from using the cached size on the
                        // shortened list.
                        playVideoDataList.remove(j);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the entry for that device and channel, or null if either is missing.
     */
    public PlayVideoData getPlayVideoData(int dvrId, int channel) {
        PlayVideoData playVideoData = null;
        int size = mDeviceInfoList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceInfo = mDeviceInfoList.get(i);
            if (deviceInfo.getDvrId() == dvrId) {

                List<PlayVideoData> playVideoDataList = deviceInfo
                        .getPlayVideoDataList();
                int videoSize = playVideoDataList.size();
                for (int j = 0; j < videoSize; j++) {
                    playVideoData = playVideoDataList.get(j);
                    if (playVideoData.getChannel() == channel) {
                        return playVideoData;
                    }
                }
            }
        }

        return null;
    }

    /**
     * channel and connectType are ignored, so audio from every channel goes to the one shared
     * player.
     */
    public static void write(byte[] audio, int channel, int connectType) {
        if (audioPlayer != null)
            audioPlayer.write(audio);
    }

    public native int init();

    /**
     * device is the four-element array built by loginDevice, and dvrId is the id from getDvrId.
     */
    public native int login(String[] device, int dvrId, int connectType);

    public native int loginOut(int dvrId);

    public native int getChannelNum(int dvrId);

    // local
    public native int localStart(String path);

    public native int localStop();

    // p2p
    public native int initP2P(String uid);

    // live
    public native int liveStart(int dvrId, int channel);

    public native int liveStop(int dvrId, int channel);

    // playback
    public native int searchDay(int dvrId, int channel, int year,
                                int month, int day, int type);

    /**
     * Reads the results of an earlier searchDay call for the same DVR and channel.
     */
    public native SearchChannelObject[] searchDayDetail(int dvrId, int channel);

    public native int searchMonth(int dvrId, int year, int month);

    /**
     * The end has only hour, minute and second, so a range stays within its start day. Example:
     * start 2020-05-01 10:00:00, end 11:30:00.
     */
    public native int playStart(int dvrId, int channel, int startYear,
                                int startMonth, int startDay, int startHour, int startMin,
                                int startSec, int endHour, int endMin, int endSec);

    /**
     * Takes the same parameter layout as playStart.
     */
    public native int playSeek(int dvrId, int channel, int startYear,
                               int startMonth, int startDay, int startHour, int startMin,
                               int startSec, int endHour, int endMin, int endSec);

    public native int playPause(int dvrId, int channel);

    public native int playResume(int dvrId, int channel);

    public native int playStop(int dvrId, int channel);

    public native long getPlayTime(int dvrId, int channel);

    public native void playFF(int dvrId, int channel, int speed);

    // ptz
    public native void ptzControl(int dvrId, int channel, int cmd,
                                  int presetId, int speed, int stop);

    // init opengl
    public native void opengl2Init();

    public native void render(int dvrId, int channel);

    public native void playMute(int dvrId, int channel, int mute);

    public native int liveMute(int dvrId, int channel, int mute);

    /**
     * Only the native side is released; the registry, observer and audio player are left as they
     * are.
     */
    public void destroyAll() {
        // Destroy core
        destroy();
    }

    private native void destroy();
}
