/*
 * Adapts the abstract camera wrapper to the AVNetSDK library. The constructor initializes the SDK.
 * Connecting, starting a live stream and starting playback are handed to background tasks, while
 * PTZ, pause, seek, stop and snapshot call the SDK directly with the handle passed in. Each kind
 * of start task is kept in a field, so a new request, stopAllTasks or closeStream can cancel the
 * previous one while it is still pending or running. Handles arrive as Object and are cast to
 * AV_HANDLE, so callers must pass the handle that login or playback produced.
 */
package com.bridanix.merchant.wrappers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackControllerListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.asyntask.connection.DahuaConnectAsynTask;
import com.bradano.cctv.bt.asyntask.playback.DahuaStartPlayBackAsynTask;
import com.bradano.cctv.bt.asyntask.sequences.DahuaGetRecordedSequencesAsynTask;
import com.bradano.cctv.bt.asyntask.stream.DahuaStartLiveStreamAsynTask;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.PTZOrder;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DahuaSDKWrapper extends Wrapper {

    /**
     * Only stored and returned here; nothing in this class sets it from the device.
     */
    private int mChannelCount;

    // ptz
    private AV_IN_PTZ ptzInParam;
    /**
     * Built on the first PTZ order and reused by later ones, so any field an order does not set
     * keeps its value from the previous call.
     */
    private AV_OUT_PTZ ptzOutParam;

    // asyn task
    private DahuaConnectAsynTask connectAsynTask;
    /**
     * These hold the most recently launched task of each kind; a finished task stays referenced,
     * but only PENDING or RUNNING tasks are ever cancelled.
     */
    private DahuaStartLiveStreamAsynTask startLiveStreamAsynTask;
    private DahuaStartPlayBackAsynTask startPlayBackAsynTask;

    /**
     * Every new instance initializes the SDK again through init, and the boolean init returns is
     * discarded here.
     */
    public DahuaSDKWrapper() {
        super();
        init();
    }

    @Override
    public boolean init() {
        // The library is initialized before AV_Startup is called, and init reports the boolean
        // from AV_Startup.
        AVNetSDK.AV_SDKInit(); // init library SDK
        return AVNetSDK.AV_Startup("com.bradano.cctv.leg");
    }

    @Override
    public int getChannelCount() {
        return mChannelCount;
    }

    @Override
    public void setChannelCount(int channeCount) {
        this.mChannelCount = channeCount;
    }

    /**
     * Replaces any connect task still pending or running with a new one, so only the latest
     * request is tracked; the task reports the outcome to the listener along with connectionIndex.
     */
    public void connect(final Address ipAddress, final String login, final String password, ConnectionListener listener, int connectionIndex) {

        Log.d("PARSE", "D : connect");
        if (connectAsynTask != null) {
            AsyncTask.Status st = connectAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                // cancel(true) also interrupts the task's thread if it has already started.
                connectAsynTask.cancel(true);
            }
        }

        connectAsynTask = new DahuaConnectAsynTask(ipAddress, login, password, listener, connectionIndex);
        connectAsynTask.execute();
    }

    @Override
    public void disconnect(Object token) {
        Log.d("PARSE", "D : disconnect");
        // A null token is skipped; any other object must be an AV_HANDLE, or the cast throws
        // ClassCastException.
        if (token != null) {
            AVNetSDK.AV_Logout((AV_HANDLE)token);
        }

    }

    /**
     * Uses the same cancel-then-launch pattern as connect; the task opens the stream with the
     * view, camera, login handle and channel, and reports to streamListener.
     */
    @Override
    public void startLiveStream(final View surfaceView, Camera camera,  final Object loginToken, final StreamListener streamListener, int channelId) {
        Log.d("PARSE", "D : startLiveStream " + loginToken + " " + channelId);
        if (startLiveStreamAsynTask != null) {
            Log.d("PARSE", "D : startLiveStream startLiveStreamAsynTask != null " + (startLiveStreamAsynTask != null));
            AsyncTask.Status st = startLiveStreamAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                startLiveStreamAsynTask.cancel(true);
            }
        }

        startLiveStreamAsynTask = new DahuaStartLiveStreamAsynTask(surfaceView, camera, 1, loginToken, streamListener, channelId);
        startLiveStreamAsynTask.execute();

    }

    /**
     * Cancels whichever of the three tracked tasks is still pending or running; tasks from
     * getRecordedSequences are not tracked and are left alone, and no SDK stream is stopped here.
     */
    public void stopAllTasks() {

        Log.d("PARSE", "D : stopAllTasks");
        if (connectAsynTask != null) {
            AsyncTask.Status st = connectAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                connectAsynTask.cancel(true);
            }
        }

        if (startLiveStreamAsynTask != null) {
            AsyncTask.Status st = startLiveStreamAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                startLiveStreamAsynTask.cancel(true);
            }
        }

        if (startPlayBackAsynTask != null) {
            AsyncTask.Status st = startPlayBackAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                startPlayBackAsynTask.cancel(true);
            }
        }
    }

    /**
     * Cancels the tracked tasks as stopAllTasks does, then asks the SDK to stop real-time play on
     * the given handle; the view argument is not used.
     */
    @Override
    public void closeStream(final Object loginToken, GLSurfaceView surfaceView){
        Log.d("PARSE", "D : closeStream");
        if (connectAsynTask != null) {
            AsyncTask.Status st = connectAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                connectAsynTask.cancel(true);
            }
        }

        if (startLiveStreamAsynTask != null) {
            AsyncTask.Status st = startLiveStreamAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                startLiveStreamAsynTask.cancel(true);
            }
        }

        if (startPlayBackAsynTask != null) {
            AsyncTask.Status st = startPlayBackAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                startPlayBackAsynTask.cancel(true);
            }
        }

        try {
            // The SDK stop is only called on API levels above 10, and a NullPointerException
            // thrown during it is swallowed, so this method does not throw one from that call.
            if(loginToken != null && Build.VERSION.SDK_INT > 10) {
                AVNetSDK.AV_StopRealPlay((AV_HANDLE)loginToken);
            }
        }catch (NullPointerException e) {

        }
    }

    /**
     * Fills the shared AV_IN_PTZ from the order and sends it in one AV_ControlPTZ call. bStop and
     * nParam2 are reset on every call, but NONE and unmatched orders leave nType at its last
     * value, so the stop carries the previous movement type: RIGHT sets nType 3, and a following
     * NONE sends nType 3 with bStop true.
     */
    @Override
    public void sendPtzOrder(Object loginToken, int channelId, PTZOrder ptzOrder, int presetId) {
        if (ptzInParam == null) {
            ptzInParam = new AV_IN_PTZ();
        }
        ptzInParam.nChannelID = channelId;
        ptzInParam.bStop = false;
        ptzInParam.nParam2 = 3;
        if (ptzOutParam == null) {
            ptzOutParam = new AV_OUT_PTZ();
        }

        switch (ptzOrder) {
        case NONE:
            ptzInParam.bStop = true;
            break;
        case RIGHT:
            ptzInParam.nType = 3;
            break;
        case UP:
            ptzInParam.nType = 0;
            break;
        case LEFT:
            ptzInParam.nType = 2;
            break;
        case DOWN:
            ptzInParam.nType = 1;
            break;
        case ZOOM_ADD:
            ptzInParam.nType = 4;
            break;
        case ZOOM_DEC:
            ptzInParam.nType = 5;
            break;
        case FOCUS_ADD:
            ptzInParam.nType = 7;
            break;
        case FOCUS_DEC:
            ptzInParam.nType = 8;
            break;
        case APERTURE_ADD:
            ptzInParam.nType = 9;
            break;
        case APERTURE_DEC:
            ptzInParam.nType = 10;
            break;
        // A preset call puts presetId in nParam2 in place of the value set above and zeroes
        // nParam1 and nParam3.
        case PRESET:
            ptzInParam.nParam1 = 0;
            ptzInParam.nParam2 = presetId;
            ptzInParam.nParam3 = 0;
            ptzInParam.nType = 16;
            break;
        default:
            ptzInParam.bStop = true;
            break;

        }

        AVNetSDK.AV_ControlPTZ((AV_HANDLE)loginToken, ptzInParam, ptzOutParam);

    }

    /**
     * Each call starts an independent task that is never stored, so it cannot be cancelled through
     * this wrapper; the listener gets the result together with tag.
     */
    public void getRecordedSequences(Object loginToken, int channelId, GregorianCalendar startCal, SequenceListener listener, Object tag) {

        DahuaGetRecordedSequencesAsynTask getSequencesTask = new DahuaGetRecordedSequencesAsynTask(startCal, channelId, loginToken, listener, tag);
        getSequencesTask.execute();
    }

    /**
     * Cancels a pending or running playback task and starts a new one; the task receives both the
     * SDK player event listener and the stream listener, and idx is passed through unchanged.
     */
    public void startPlayback(Object loginToken, View surfaceView, Sequence sequence, IAV_PlayerEventListener playEventListener, PlayBackStreamListener listener, int channelId, int idx) {

        if (startPlayBackAsynTask != null) {
            AsyncTask.Status st = startPlayBackAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                startPlayBackAsynTask.cancel(true);
            }
        }

        startPlayBackAsynTask = new DahuaStartPlayBackAsynTask(loginToken, surfaceView, sequence, playEventListener, channelId, listener, idx);
        startPlayBackAsynTask.execute();
    }

    /**
     * Pauses or resumes through the SDK only when a playback handle is given; the listener is
     * notified either way, even when playToken is null.
     */
    public void playPause(Object playToken, boolean pause, PlayBackControllerListener listener){

        if(playToken != null) {
            AV_IN_Pause inParamPause = new AV_IN_Pause();
            inParamPause.bPause = pause;
            AV_OUT_Pause outPause = new AV_OUT_Pause();
            AVNetSDK.AV_PausePlayBack((AV_HANDLE)playToken, inParamPause, outPause);
        }
        if(listener != null) {
            listener.onPlayBackStreamPlayPause();
        }
    }

    /**
     * Converts the Calendar into the SDK's AV_Time and seeks the playback on the given handle.
     */
    public void seekPlayBack(Context context, View surfaceView, Calendar seek,
                             IAV_PlayerEventListener playEventListener,
                             PlayBackStreamListener listener, Object
            loginToken, int channelIndex, int channelId) {

        AV_Time playTime = new AV_Time();
        playTime.nYear = seek.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added: a March date gives MONTH 2 and nMonth
        // 3. HOUR_OF_DAY keeps the 24-hour clock.
        playTime.nMonth = seek.get(Calendar.MONTH) + 1;
        playTime.nDay = seek.get(Calendar.DAY_OF_MONTH);
        playTime.nHour = seek.get(Calendar.HOUR_OF_DAY);
        playTime.nMinute = seek.get(Calendar.MINUTE);
        playTime.nSecond = seek.get(Calendar.SECOND);

        AV_IN_Seek inParamSeek = new AV_IN_Seek();
        inParamSeek.stuPlayPos = playTime;
        AV_OUT_Seek outParamSeek = new AV_OUT_Seek();

        // The seek is sent to the handle passed as loginToken; the context, view, listeners,
        // channelIndex and channelId are unused.
        AVNetSDK.AV_SeekPlayBack((AV_HANDLE)loginToken, inParamSeek, outParamSeek);

    }

    /**
     * Cancels a pending or running playback start, then stops SDK playback on the handle; the SDK
     * call is skipped for a null handle or on API level 10 and below.
     */
    public void stopPlayBack(Object playToken) {
        Log.d("PARSE", "D : stopPlayBack");
        if (startPlayBackAsynTask != null) {
            AsyncTask.Status st = startPlayBackAsynTask.getStatus();
            if (st == AsyncTask.Status.RUNNING || st == AsyncTask.Status.PENDING) {
                startPlayBackAsynTask.cancel(true);
            }
        }

        if(playToken != null) {
            if(Build.VERSION.SDK_INT>10){
                AVNetSDK.AV_StopPlayBack((AV_HANDLE)playToken);
            }
        }

    }

    /**
     * Returns false without touching the SDK when there is no handle; otherwise it returns the
     * SDK's own result for saving a picture to path.
     */
    public boolean snapshot(Object loginToken, String path) {
        if (loginToken == null ) {
            return false;
        }
        return AVNetSDK.AV_SnapPicture((AV_HANDLE)loginToken, path, 100);
    }
}
