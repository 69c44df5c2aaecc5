/*
 * Starts time-range playback of a recorded Sequence through AVNetSDK on a background thread.
 * doInBackground binds the GL view to this task and turns the sequence's start and end into
 * AV_Time values. It then calls AV_PlayBackByTime with the token, and retries once with an earlier
 * start if no handle comes back. onPostExecute reports the handle, or a failure, to the
 * PlayBackStreamListener on the UI thread with the caller's index. Of the listener methods
 * implemented here, only onPlayPos does anything: it forwards position updates to the caller's
 * player listener.
 */
package com.bradano.cctv.bt.asyntask.playback;

import android.os.AsyncTask;
import android.view.SurfaceView;
import android.view.View;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.DebugUtils;

import java.util.Calendar;
import java.util.List;

public class DahuaStartPlayBackAsynTask extends AsyncTask<Void, Void, Void> implements IAV_NetWorkListener, IAV_PlayerEventListener, IAV_DataListener, IViewListener {

    private final String LOG_NAME = "DahuaStartPlayBackAsynTask";

    private int mChannelId;
    /**
     * Cast to AV_HANDLE when playback is requested. When it is null, no request is made and the
     * failure callback fires.
     */
    private Object mToken;
    private BasicGLSurfaceView mBsView;
    private Sequence mSequence;

    private PlayBackStreamListener mPlaybackListener;
    private IAV_PlayerEventListener mPlayerListener;
    private AV_HANDLE mResult;
    private int mIndex;

    public DahuaStartPlayBackAsynTask(Object token, View bsView, Sequence sequence, IAV_PlayerEventListener playerListener, int channelId, PlayBackStreamListener listener, int index) {
        // The cast throws ClassCastException for any view that is not a BasicGLSurfaceView; a null
        // view passes through.
        this.mBsView = (BasicGLSurfaceView) bsView;

        this.mSequence = sequence;
        this.mToken = token;
        this.mPlayerListener = playerListener;
        this.mChannelId = channelId;
        this.mPlaybackListener = listener;
        mIndex = index;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // Reset first so that a skipped or failed attempt is reported as a failure in
            // onPostExecute.
            mResult = null;

            if (mBsView != null) {
                // The view sends its messages to this task's onViewMessage, which ignores them.
                mBsView.init(this);
            }

            if (mToken != null) {

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(mSequence.getmStartAt());
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(mSequence.getmEndAt());

                // If start is later than end, start moves back one month. For example, a start of
                // 28 Mar 10:00 with an end of 5 Mar 09:00 becomes 28 Feb 10:00.
                if (startCal.getTime().after(endCal.getTime())) {
                    startCal.add(Calendar.MONTH, -1);
                }

                // Extend the end by one minute when start and end fall in the same minute
                int endMin = endCal.get(Calendar.MINUTE);
                // For example, 10:05 to 10:05 on the same day is sent as 10:05 to 10:06, so the
                // range is never empty; 10:59 to 10:59 is sent as 10:59 to 11:00.
                if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
                    startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
                    startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH) &&
                    startCal.get(Calendar.HOUR_OF_DAY) == endCal.get(Calendar.HOUR_OF_DAY) &&
                    startCal.get(Calendar.MINUTE) == endMin) {
                    endCal.add(Calendar.MINUTE, 1);
                    // endMin is read again because the add can roll the minute into the next hour,
                    // and the end AV_Time is built from endMin rather than from endCal directly.
                    endMin = endCal.get(Calendar.MINUTE);
                }

                AV_IN_PlayBackByTime inParamPlayBack = new AV_IN_PlayBackByTime();
                inParamPlayBack.nChannelID = mChannelId;
                inParamPlayBack.nSubType = 1;
                inParamPlayBack.playView = mBsView;
                inParamPlayBack.pUserParam = 0;
                inParamPlayBack.nRecordType = mSequence.getmKind();
                // Calendar months are 0-based, hence the +1. The two trailing fields are 0, so
                // only year through minute comes from the sequence.
                inParamPlayBack.stuStartTime = new AV_Time(startCal.get(Calendar.YEAR), (startCal.get(Calendar.MONTH) + 1), startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), 0, 0);
                inParamPlayBack.stuEndTime = new AV_Time(endCal.get(Calendar.YEAR), (endCal.get(Calendar.MONTH) + 1), endCal.get(Calendar.DAY_OF_MONTH), endCal.get(Calendar.HOUR_OF_DAY), endMin, 0, 0);
                // Player events go straight to the caller's listener rather than through this
                // task.
                inParamPlayBack.playerEventListener = mPlayerListener;
                // A null handle here triggers the single retry below.
                mResult = AVNetSDK.AV_PlayBackByTime((AV_HANDLE) mToken, inParamPlayBack, null);

                if (mResult == null) {
                    // The retry pulls only the start back one minute, for example 10:05 to 10:04,
                    // and keeps the end already set. Its result is final, even if it is null.
                    startCal.add(Calendar.MINUTE, -1);
                    inParamPlayBack.stuStartTime = new AV_Time(startCal.get(Calendar.YEAR), (startCal.get(Calendar.MONTH) + 1), startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), 0, 0);
                    mResult = AVNetSDK.AV_PlayBackByTime((AV_HANDLE) mToken, inParamPlayBack, null);
                }

            }
            return null;
        } catch (IllegalStateException ise) {
            DebugUtils.loge(LOG_NAME, "IllegalStateException " + ise.getMessage());
            return null;
        } catch (OutOfMemoryError oe) {
            DebugUtils.loge(LOG_NAME, "OutOfMemoryError " + oe.getMessage());
            return null;
        }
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
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Exactly one of the two callbacks fires, tagged with mIndex. Neither fires when there is
        // no listener or the task was cancelled, since AsyncTask skips onPostExecute after
        // cancellation.
        if (mPlaybackListener != null) {
            if (mResult != null)
                mPlaybackListener.onPlayBackStreamStarted(mResult, mIndex);
            else
                mPlaybackListener.onPlayBackStreamFailed(mIndex);
        }
    }

    @Override
    public void onViewMessage(int message, SurfaceView surfaceView, int param) {

    }

    @Override
    public int onConnectStatus(AV_HANDLE av_handle, boolean connected, AV_HANDLE loginHandle, Object userParam) {
        return 0;
    }

    @Override
    public int onData(AV_HANDLE av_handle, byte[] bytes, int offset, int length, AV_MediaInfo av_mediaInfo, Object userParam) {
        return 0;
    }

    @Override
    public void onResolutionChange(AV_HANDLE av_handle, int width, int height) {

    }

    @Override
    public void playBackFinish(AV_HANDLE av_handle) {

    }

    @Override
    public void onPlayEvent(AV_HANDLE av_handle, PlayEvent playEvent) {

    }

    @Override
    public int onPlayPos(AV_HANDLE av_handle, AV_PlayPosInfo av_playPosInfo, Object userParam) {
        // Forwards position updates only when a player listener was given; the return value is
        // always 0.
        if (mPlayerListener != null)
            mPlayerListener.onPlayPos(av_handle, av_playPosInfo, userParam);
        return 0;
    }

    @Override
    public void onRecordInfo(Object userParam, AV_Time firstTime, AV_Time lastTime, List<RecordFileInfo> fileList) {

    }

    @Override
    public void onNotSupportedEncode(AV_HANDLE av_handle) {

    }

    @Override
    public void onFrameRateChange(AV_HANDLE av_handle, int frameRate) {

    }

    @Override
    public void onFrameLost(AV_HANDLE av_handle) {

    }
}
