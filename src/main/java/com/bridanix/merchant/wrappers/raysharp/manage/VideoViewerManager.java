/*
 * Wraps one shared SCDevice as a process-wide singleton that logs in to recorders, starts and
 * stops live and recorded video on OpenGL surfaces, runs PTZ commands and recording searches, and
 * routes the device's asynchronous callbacks back to listeners. Callers pass a listener and an
 * index with each request, and the index is stored in mIndexes under a key. It is handed back with
 * the result so the caller can tell which slot the result belongs to. Device callbacks arrive
 * through the DataObserver methods, become Messages posted to ProcessHandler, and the handler
 * looks up the index and calls the current listener. Only one listener of each kind is held, so a
 * newer request replaces the listener that an older pending request will be answered on.
 */
package com.bridanix.merchant.wrappers.raysharp.manage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bridanix.merchant.wrappers.raysharp.api.SCDevice;
import com.bridanix.merchant.wrappers.raysharp.data.DataObserver;
import com.bridanix.merchant.wrappers.raysharp.data.DeviceInfo;
import com.bridanix.merchant.wrappers.raysharp.data.Intents;
import com.bridanix.merchant.wrappers.raysharp.data.PlayInfo;
import com.bridanix.merchant.wrappers.raysharp.data.PlayVideoData;
import com.bridanix.merchant.wrappers.raysharp.data.SearchChannelObject;
import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.utils.DebugUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Implements DataObserver so the SCDevice built in the constructor reports view refreshes and
 * results back into this object.
 */
public class VideoViewerManager  implements DataObserver {

    /**
     * getInstance creates this on its first call, with no locking around the null check.
     */
    private static VideoViewerManager mVideoViewerManager = null;
    private static final String TAG = VideoViewerManager.class.getSimpleName();
    private SCDevice mScDevice;
    private ConnectionListener mConnectionListener;
    private StreamListener mStreamListener;
    private PlayBackStreamListener mPlaybackListener;
    private SequenceListener mSequenceListener;

    /**
     * Maps request keys to caller indexes: the device type as text for logins (e.g. "2"), and
     * "dvrId:channel" for live and playback (e.g. "4:1"). Later requests with the same key
     * overwrite entries, and nothing removes them. The two key forms cannot clash because only
     * stream keys contain a colon.
     */
    private HashMap<String, Integer> mIndexes;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance. Every listener callback runs on that thread, and that thread
     * needs a Looper or the constructor throws.
     */
    private Handler mHandler = new ProcessHandler();
    /**
     * True from login() until a success or failure result arrives; login callbacks that come while
     * it is false are ignored.
     */
    private boolean mConnecting;
    /**
     * Device type of the latest login, used as the key to find the caller's index when the result
     * comes back; a second login before the first result replaces it.
     */
    private int mDeviceType;
    /**
     * Caller's tag from the latest searchDay, handed back with the day-search results.
     */
    private Object mTag;

    private VideoViewerManager () {
        if (mScDevice == null) {
            mScDevice = new SCDevice();
            mScDevice.init();
            // Registering this object as the updater routes SCDevice events into viewUpdate and
            // ViewInfoUpdate.
            mScDevice.setDataUpdater(this);
        }

        mIndexes = new HashMap<>();


    }

    public static VideoViewerManager getInstance () {
        if (mVideoViewerManager == null) {
            mVideoViewerManager = new VideoViewerManager();
        }

        return mVideoViewerManager;
    }

    /**
     * Records the listener and index, then starts the login; the return value is whatever
     * loginDevice gives. The outcome comes later through ViewInfoUpdate as PROCESS_LOGIN_RESULT
     * and ends in onConnectionFinish on the handler's thread.
     */
    public int login (String deviceIpAddr, String devicePort, String loginUserName, String loginPassword, String sessionId, int deviceType, ConnectionListener connectionListener, int index) {

        mConnectionListener = connectionListener;
        mIndexes.put(String.valueOf(deviceType), index);
        mDeviceType = deviceType;
        // Set before loginDevice, because a result reported while mConnecting is still false would
        // be dropped.
        mConnecting = true;
        DebugUtils.logd("RAYCONN", "Connect to : " + deviceIpAddr);
        return mScDevice.loginDevice(deviceIpAddr,
                devicePort,
                loginUserName,
                loginPassword,
                sessionId,
                deviceType);

    }

    public int logout(int dvrId) {
        return mScDevice.logoutDevice(dvrId);
    }

    public int playVideo (int dvrId, int channel, OpenGLSurfaceView openGLSurfaceView, StreamListener streamListener, int index) {
        mStreamListener = streamListener;
        // Keyed as "dvrId:channel", so dvrId 4 and channel 1 give "4:1", the same key the handler
        // rebuilds from the bundle.
        mIndexes.put(String.format("%d:%d", dvrId, channel), index);
        // Stopping first clears any surface and live stream already on this channel, so only the
        // new surface stays registered.
        stopVideo(dvrId, channel);
        // The surface is registered before liveStart so frames reported through viewUpdate find it
        // in drawSufaceView.
        mScDevice.addPlayVideoData(dvrId, channel, openGLSurfaceView);
        return mScDevice.liveStart(dvrId, channel);
    }

    public int liveMute(int dvrId, int channel, int isMute) {
        return mScDevice.liveMute(dvrId, channel, isMute);
    }

    public int stopVideo (int dvrId, int channel) {
        mScDevice.removePlayVideoData(dvrId, channel);
        return mScDevice.liveStop(dvrId, channel);
    }

    public int getChannelNum (int dvrId) {
        return mScDevice.getChannelNum(dvrId);
    }

    public int getDvrId (String ip) {
        DebugUtils.logd("RAYCONN", "get DVR ID... : " + ip);
        return mScDevice.getDvrId(ip);
    }

    public DeviceInfo getDeviceInfo (String ip) {
        return mScDevice.getDeviceInfo(ip);
    }

    public DeviceInfo getDeviceInfo (int dvrId) {
        return mScDevice.getDeviceInfo(dvrId);
    }

    public PlayVideoData getPlayVideoData (int dvrId, int channel) {
        return mScDevice.getPlayVideoData(dvrId, channel);
    }

    public void ptzControl (int dvrID, int channel, int cmd, int presetId, int speed, int stop) {
        mScDevice.ptzControl(dvrID, channel, cmd, presetId, speed, stop);
    }

    public int playStart (int dvrID, int channel, int startYear, int startMon, int startDay, int startHour, int startMin, int startSec, int endHour, int endMin, int endSec, OpenGLSurfaceView openGLSurfaceView, PlayBackStreamListener playBackStreamListener, int index) {
        mPlaybackListener = playBackStreamListener;
        mIndexes.put(String.format("%d:%d", dvrID, channel), index);
        // Unlike playVideo, this does not stop anything already playing on this channel first.
        mScDevice.addPlayVideoData(dvrID, channel, openGLSurfaceView);
        return mScDevice.playStart(dvrID, channel, startYear, startMon, startDay, startHour, startMin, startSec, endHour, endMin, endSec);
    }

    public int playStop(int dvrID, int channel) {
        mScDevice.removePlayVideoData(dvrID, channel);
        return mScDevice.playStop(dvrID, channel);
    }

    public void playPause(int dvrID, int channel) {
        mScDevice.playPause(dvrID, channel);
    }

    public void playResume(int dvrID, int channel) {
        mScDevice.playResume(dvrID, channel);
    }

    public void playMute(int dvrID, int channel, int isMute) {
        mScDevice.playMute(dvrID, channel, isMute);
    }

    public void playFF(int dvrID, int channel, int multiple) {
        mScDevice.playFF(dvrID, channel, multiple);
    }

    public int playSeek(int dvrId, int channel, int startYear, int startMon, int startDay, int startHour, int startMin, int startSec, int endHour, int endMin, int endSec) {
        return mScDevice.playSeek(dvrId, channel, startYear, startMon, startDay, startHour, startMin, startSec, endHour, endMin, endSec);
    }

    public void searchMonth(int dvrID, int checkYear, int checkMon) {
        mScDevice.searchMonth(dvrID, checkYear, checkMon);
    }

    /**
     * Only the latest listener and tag are kept, so an earlier search that is still pending is
     * answered to the newer listener with the newer tag.
     */
    public void searchDay(int dvrID, int channel, int checkYear, int checkMon, int checkDay, SequenceListener listener, Object tag) {
        DebugUtils.logd("trololo", "searchDay(int dvrID: " + dvrID + ", int channel: " + channel + ", " + checkYear + ", " + checkMon + ", " + checkDay + ", SequenceListener listener) : " + tag);
        mTag = tag;
        mSequenceListener = listener;
        mScDevice.searchDay(dvrID, channel, checkYear, checkMon, checkDay, 3);

    }

    public SearchChannelObject[] searchDayDetail(int dvrID, int channel) {
        return mScDevice.searchDayDetail(dvrID, channel);
    }

    public long getPlayTime(int dvrId, int channel) {
        return mScDevice.getPlayTime(dvrId, channel);
    }

    @Override
    public void viewUpdate(int dvrID, int channel) {
        // Posts a refresh instead of drawing here, so the frame is drawn and the play time is
        // reported on the handler's thread.
        if (mHandler != null) {
            Message message = new Message();
            // redraw the play view
            message.what = Intents.ACTION_REFRESH_VIDEO_VIEW;
            // The ids travel in arg1 and arg2 with no bundle, so the handler's getData returns an
            // empty Bundle whose reads give 0. That is why the refresh case uses the args.
            message.arg1 = dvrID;
            message.arg2 = channel;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void ViewInfoUpdate(int type, int data, int reserve, int dvrId, int channel) {


        DebugUtils.logd(TAG, "ViewInfoUpdate*****type="+type+"  data="+data+" reserve="+reserve+" dvrId="+dvrId+" channel="+channel);

        // 0: login, 1: live preview, 2: record playback
        if(type == Intents.PROCESS_LOGIN_RESULT)
        {
            // Results that arrive outside a pending login are ignored, so a repeated result after
            // success or failure does not reach the listener again.
            if (mConnecting) {
                processLoginAction(type, data, reserve, dvrId, channel);
            }
        }
        else if(type == Intents.PROCESS_LIVE_RESULT)
        {
            processPreviewAction(type, data, reserve, dvrId, channel);
        }
        else if(type == Intents.PROCESS_PLAYBACK_RESULT)
        {
            processPlayRecordAction(type,data,reserve,dvrId,channel);
        }
        else if (type == PlayInfo.NetMsgSearchMonthDone.getValue()) {
            // Month search done is posted with the result data and dvrId, but the handler has no
            // case for it, so it is dropped.
            Message msg = new Message();
            msg.what = Intents.ACTION_SEARCH_DEVICE_DAYS_IN_MONTH;
            msg.arg1 = data;
            msg.arg2 = dvrId;
            mHandler.sendMessage(msg);
        } else if (type == PlayInfo.NetMsgSearchDayDone.getValue()) {
            // The day's results are not in the callback; the handler fetches them with
            // searchDayDetail using the dvrId and channel carried in the args.
            Message msg = new Message();
            msg.what = Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_DONE;
            msg.arg1 = dvrId;
            msg.arg2 = channel;
            mHandler.sendMessage(msg);
        }

    }

    private void processLoginAction (int type, int data, int reserve, int dvrId, int channel) {
        Message msg = new Message();

        // A data value other than success, fail or 2 leaves mConnecting true and sends a message
        // whose what stays at 0.
        if(data == PlayInfo.NetMsgLoginSuccess.getValue())
        {
            //device login success
            mConnecting = false;
            msg.what = Intents.NET_MSG_LOGIN_SUCCESS;

        }
        else if(data == PlayInfo.NetMsgLoginFail.getValue() || data == 2)
        {
            mConnecting = false;
            //device login failed
            msg.what = Intents.NET_MSG_LOGIN_FAIL;

        }

        // The bundle carries the ids and the callback type that ProcessHandler reads back out of
        // the message.
        Bundle updateData = new Bundle();
        updateData.putInt("dvrId", dvrId);
        updateData.putInt("channel", channel);
        updateData.putInt("type", type);
        msg.setData(updateData);

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }
    private void processPreviewAction (int type, int data, int reserve, int dvrId, int channel) {
        Message msg = new Message();

        // Any other data value sends a message whose what stays at 0.
        if(data == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue())
        {
            msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS;

        }
        else if(data == PlayInfo.NetMsgPreviewOpenStreamFail.getValue())
        {
            msg.what = Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL;
        }

        Bundle updateData = new Bundle();
        updateData.putInt("dvrId", dvrId);
        updateData.putInt("channel", channel);
        updateData.putInt("type", type);
        msg.setData(updateData);

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }

    }
    private void processPlayRecordAction (int type, int data, int reserve, int dvrId, int channel) {
        Message msg = new Message();

        if(data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue())
        {
            msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS;

        }
        else if(data == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue())
        {
            msg.what = Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL;
        }

        // No "type" is put here, so the handler reads 0 for it on playback messages.
        Bundle updataData = new Bundle();
        updataData.putInt("dvrId", dvrId);
        updataData.putInt("channel", channel);

        msg.setData(updataData);

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }
    /**
     * Redraws the surface registered for this channel and does nothing when no play data is found
     * for it.
     */
    private void drawSufaceView (int dvrID, int channel) {

        PlayVideoData playVideoData = getPlayVideoData(dvrID, channel);
        if (playVideoData != null) {
            playVideoData.getOpenGLSurfaceView().DrawFrame();
        }
    }

    class ProcessHandler extends Handler
    {
        @Override
        public void handleMessage(android.os.Message msg) {

            // Every message is read through its bundle, including refresh and search messages that
            // carry only args; for those, these reads give 0.
            Bundle updateData = msg.getData();
            int dvrId = updateData.getInt("dvrId");
            int channel = updateData.getInt("channel");
            int type = updateData.getInt("type");

            switch (msg.what) {
                case Intents.NET_MSG_LOGIN_SUCCESS: // login success
                    // Login results are keyed by the device type as text, set by login(); the
                    // bundle's "type" here is the callback type (always 0 for login messages), so
                    // the key is the device type that login() kept.
                    int index = mIndexes.get(String.valueOf(mDeviceType));
                    // Result handed to the listener: the dvrId, the channel count the device
                    // reports, and an empty string.
                    Object[] result = {dvrId, mVideoViewerManager.getChannelNum(dvrId), "" };
                    if (mConnectionListener != null) {
                        mConnectionListener.onConnectionFinish(result, index);
                    }

                    break;
                case Intents.NET_MSG_LOGIN_FAIL: // login failure
                    int loginFailIndex = mIndexes.get(String.valueOf(mDeviceType));
                    if (mConnectionListener != null) {
                        mConnectionListener.onConnectionFinish(null, loginFailIndex);
                    }

                    break;

                case Intents.NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS: // preview stream opened

                    // Rebuilds the "dvrId:channel" key from the bundle to get the index stored by
                    // playVideo; for example, dvrId 4 and channel 1 give "4:1".
                    int liveIndex = mIndexes.get(String.format("%d:%d", dvrId, channel));

                    if (mStreamListener != null) {
                        mStreamListener.onStreamStarted(true, liveIndex);
                    }
                    break;
                case Intents.NET_MSG_PREVIEW_OPEN_STREAM_FAIL: // preview stream failed
                    int liveFailIndex = mIndexes.get(String.format("%d:%d", dvrId, channel));

                    if (mStreamListener != null) {
                        mStreamListener.onStreamFailed(liveFailIndex);
                    }
                    break;
                case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS: // playback stream opened
                    // Uses the same key form as live, so this is the index stored by the latest
                    // playVideo or playStart on this channel.
                    int playbackIndex = mIndexes.get(String.format("%d:%d", dvrId, channel));

                    if (mPlaybackListener != null) {
                        mPlaybackListener.onPlayBackStreamStarted(true, playbackIndex);
                    }

                    break;
                case Intents.NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL: // playback stream failed

                    int playbackFailIndex = mIndexes.get(String.format("%d:%d", dvrId, channel));

                    if (mPlaybackListener != null) {
                        mPlaybackListener.onPlayBackStreamFailed(playbackFailIndex);
                    }
                    break;
                case Intents.ACTION_REFRESH_VIDEO_VIEW: // redraw the play view

                    // Drawing happens for live and playback alike; the time report below runs only
                    // while a playback listener is set.
                    drawSufaceView(msg.arg1, msg.arg2);

                    if (mPlaybackListener != null) {
                        long time = getPlayTime(msg.arg1, msg.arg2);
                        // A play time of 0 or less gives nothing to report and is skipped.
                        if (time > 0) {
                            Date recordDate = new Date();
                            // The time is divided by 1000 before being used as milliseconds, so
                            // 5,000,000 becomes 5,000 ms after the epoch.
                            recordDate.setTime(time / 1000);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                            calendar.setTime(recordDate);
                            // The time is first moved into UTC and then shifted back by the whole
                            // local zone offset, minutes included (e.g. +5:30).
                            calendar.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
                            // The calendar passed on still has its zone set to UTC after the
                            // shift.
                            mPlaybackListener.onPlayBackTimeChanged(calendar);
                        }
                    }
                    break;
                case Intents.ACTION_SEARCH_CHANNEL_PLAYTIME_DONE: // day search done
                    if (mSequenceListener != null) {
                        // Results are fetched only now, once the device reports the day search
                        // done for this dvrId and channel.
                        SearchChannelObject[] searchChannelObjects = mVideoViewerManager.searchDayDetail(msg.arg1, msg.arg2);
                        if (searchChannelObjects != null && searchChannelObjects.length > 0) {
                            DebugUtils.logd("trololo", "ACTION_SEARCH_CHANNEL_PLAYTIME_DONE : " + searchChannelObjects.length);
                            DebugUtils.logd("trololo", "ACTION_SEARCH_CHANNEL_PLAYTIME_DONE TAG : " + mTag);
                            mSequenceListener.onRaysharpRequestSequencesEnded(mTag, searchChannelObjects);

                        } else {
                            // An empty or missing result is reported with a null tag, not the
                            // caller's tag.
                            mSequenceListener.onRaysharpRequestSequencesEnded(null, null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
