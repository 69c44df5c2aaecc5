/*
 * Opens a live stream for one camera channel with AVNetSDK.AV_RealPlay on a background thread,
 * rendering into a BasicGLSurfaceView. The task registers itself with the SDK as the data, network
 * and player-event listener, and with the view as its view listener. Every one of those callbacks
 * is empty. doInBackground stores the returned play handle in mResult. onPostExecute then reports
 * either onStreamStarted with that handle or onStreamFailed, always with the caller's index.
 */
package com.bradano.cctv.bt.asyntask.stream;

import android.os.AsyncTask;
import android.view.SurfaceView;
import android.view.View;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.utils.DebugUtils;

import java.util.List;

public class DahuaStartLiveStreamAsynTask extends AsyncTask<Void, Void, Void> implements IAV_NetWorkListener, IAV_PlayerEventListener, IAV_DataListener, IViewListener {
    private final String LOG_NAME = DahuaStartLiveStreamAsynTask.class.getSimpleName();
    private BasicGLSurfaceView mBsView = null;
    private Camera mCamera = null;
    private int mQuality = 0;
    private Object mToken = null;
    private StreamListener mStreamListener = null;
    private int mIndex = 0;
    /**
     * Null means failure: onPostExecute sends onStreamFailed whenever this is still null, and
     * onStreamStarted otherwise.
     */
    private AV_HANDLE mResult = null;

    public DahuaStartLiveStreamAsynTask(View bsView, Camera cam, int quality, Object token, StreamListener listener, int index) {
        // A view of any other type throws ClassCastException here in the constructor; null is
        // accepted and simply skips view initialisation.
        mBsView = (BasicGLSurfaceView) bsView;
        mCamera = cam;
        mToken = token;
        mQuality = quality;
        mStreamListener = listener;
        mIndex = index;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With a null token nothing is attempted, mResult stays null and the listener gets
        // onStreamFailed.
        if (mToken != null) {
            try {
                mResult = null;
                if (mBsView != null) {
                    // The view is initialised with this task as its IViewListener before it is
                    // handed to the SDK as playView.
                    mBsView.init(this);
                }
                AV_IN_RealPlay playINParam = new AV_IN_RealPlay();
                // mCamera must be non-null whenever a token is given; only IllegalStateException
                // and OutOfMemoryError are caught below.
                playINParam.nChannelID = mCamera.getmChannel();
                playINParam.nSubType = mQuality;
                playINParam.playView = mBsView;
                playINParam.dataListener = this;
                playINParam.netWorkListener = this;
                playINParam.playerEventListener = this;
                AV_OUT_RealPlay playOutParam = new AV_OUT_RealPlay();
                // A null return from AV_RealPlay ends up in the same onStreamFailed path as an
                // exception.
                mResult = AVNetSDK.AV_RealPlay((AV_HANDLE)mToken, playINParam, playOutParam);
            } catch (IllegalStateException ise) {
                // mResult is still null, so onPostExecute reports the failure on the UI thread.
                DebugUtils.logd("Exception", "async AV_RealPlay IllegalStateException  " + ise.getMessage());
            } catch (OutOfMemoryError oe) {
                // As with IllegalStateException, mResult stays null and the failure is reported
                // from onPostExecute.
                DebugUtils.logd("Exception", "async AV_RealPlay OutOfMemoryError " + oe.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Without a listener the started handle is not passed anywhere by this task.
        if (mStreamListener != null) {
            if (mResult != null) {
                mStreamListener.onStreamStarted(mResult, mIndex);
            } else {
                mStreamListener.onStreamFailed(mIndex);
            }
        }
    }

    /**
     * Connection status changes are ignored; every int callback in this class returns the constant
     * 0.
     */
    @Override
    public int onConnectStatus(AV_HANDLE avHandle, boolean connected, AV_HANDLE loginHandle, Object userParam) {
        return 0;
    }

    /**
     * Incoming media bytes are not read here; rendering happens through playView.
     */
    @Override
    public int onData(AV_HANDLE avHandle, byte[] bytes, int offset, int length, AV_MediaInfo avMediaInfo, Object userParam) {
        return 0;
    }

    /**
     * The void callbacks below are empty, so playback end, player events, view messages and format
     * changes have no effect on this task.
     */
    @Override
    public void playBackFinish(AV_HANDLE avHandle) {

    }

    @Override
    public void onPlayEvent(AV_HANDLE avHandle, PlayEvent playEvent) {

    }

    @Override
    public void onViewMessage(int message, SurfaceView surfaceView, int param) {

    }

    @Override
    public int onPlayPos(AV_HANDLE avHandle, AV_PlayPosInfo avPlayPosInfo, Object userParam) {
        return 0;
    }

    @Override
    public void onRecordInfo(Object userParam, AV_Time firstTime, AV_Time lastTime, List<RecordFileInfo> fileList) {

    }

    @Override
    public void onNotSupportedEncode(AV_HANDLE avHandle) {

    }

    @Override
    public void onFrameRateChange(AV_HANDLE avHandle, int frameRate) {

    }

    @Override
    public void onResolutionChange(AV_HANDLE avHandle, int width, int height) {

    }

    @Override
    public void onFrameLost(AV_HANDLE avHandle) {

    }
}
