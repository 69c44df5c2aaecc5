/*
 * Adapts the Dahua SDK wrapper to the StreamHandler contract by forwarding live video, playback,
 * seek, pause, PTZ, recorded-sequence and snapshot requests to one DahuaSDKWrapper. The handler
 * passes itself to the wrapper as the callback. It turns the wrapper's start and failure reports
 * into mIsStarted and relays them to the listener saved by the matching start call. The GL view
 * from the first live start is reused until closeStream or stopAllTasks clears it, so a stream
 * should be closed before a different view is supplied.
 */
package com.bradano.cctv.bt.handlers.stream;

import android.content.Context;
import android.view.View;

import com.bridanix.merchant.wrappers.DahuaSDKWrapper;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.bradano.cctv.bt.activities.interfaces.PlayBackControllerListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.PTZOrder;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DahuaStreamHandler extends StreamHandler {
    private DahuaSDKWrapper mWrapper;
    private BasicGLSurfaceView mView;

    private StreamListener mStreamListener;
    private PlayBackStreamListener mPlaybackStreamListener;

    public DahuaStreamHandler(Camera camera, Object loginResult) {
        super(camera, loginResult);
        mWrapper = new DahuaSDKWrapper();
    }

    @Override
    public void startLiveStream(View view, StreamListener streamListener, int channelIndex, Object loginResult) {
        // Only the first view is cast and kept; views passed while mView is set are ignored, so a
        // new surface takes effect only after closeStream or stopAllTasks. A view that is not a
        // BasicGLSurfaceView throws ClassCastException here.
        if(mView == null)
            mView = (BasicGLSurfaceView) view;

        mStreamListener = streamListener;

        mWrapper.startLiveStream(mView, mCamera, loginResult, this, channelIndex);
    }

    @Override
    public void closeStream(Object streamToken) {
        mWrapper.closeStream(streamToken, mView);
        mView = null;
        mIsStarted = false;
    }

    @Override
    public void playbackStream(Context context, View view, Sequence sequence,
                               IAV_PlayerEventListener playerEventListener,
                               PlayBackStreamListener playBackListener,
                               Object loginResult, int channelIndex, Camera camera) {

        mPlaybackStreamListener = playBackListener;

        // The wrapper receives both the camera's own channel and the caller's channelIndex, and
        // the camera argument is used here rather than mCamera.
        mWrapper.startPlayback(loginResult, view, sequence, playerEventListener, this, camera.getmChannel(), channelIndex);
    }

    @Override
    public void playPause(Object streamToken, boolean setPause, PlayBackControllerListener listener) {
        mWrapper.playPause(streamToken, setPause, listener);
    }

    @Override
    public void seekPlayBack(Context context, View view, Calendar seekDate, Calendar stopDate,
                             IAV_PlayerEventListener playerEventListener, PlayBackStreamListener listener, Object loginResult,
                             int channelIndex, Camera camera) {
        // stopDate is not passed on, so the Dahua wrapper seeks from seekDate alone.
        mWrapper.seekPlayBack(context, view, seekDate, playerEventListener, listener, loginResult, channelIndex, camera.getmChannel());
    }

    @Override
    public void sendPtzOrder(Object loginResult, int channelId, PTZOrder order, int lastKey) {
        mWrapper.sendPtzOrder(loginResult, channelId, order, lastKey);
    }

    @Override
    public void getRecordedSequences(Object loginResult, int channelId, GregorianCalendar dateTime,
                                     SequenceListener listener, Object tag) {
        mWrapper.getRecordedSequences(loginResult, channelId, dateTime, listener, tag);
    }

    @Override
    public void stopPlayBack(Object streamToken) {
        mWrapper.stopPlayBack(streamToken);
    }

    /**
     * A Dahua-only method that is not declared in StreamHandler, so it needs a reference typed as
     * this class; it returns whatever the wrapper reports for the snapshot to fileName.
     */
    public boolean snapshot(Object streamToken, String fileName) {
        return mWrapper.snapshot(streamToken, fileName);
    }

    @Override
    public void onPlayBackStreamStarted(Object result, int key) {
        // Any non-null result counts as started, even Boolean.FALSE, and the flag is updated
        // whether or not a playback listener is registered.
        mIsStarted = result != null;

        if(mPlaybackStreamListener != null) {
            DebugUtils.logd("trololo", "Handler result is null ? " + (mIsStarted ? false : true));

            if(mIsStarted)
                mPlaybackStreamListener.onPlayBackStreamStarted(result, key);
            else
                mPlaybackStreamListener.onPlayBackStreamFailed(key);

        }
    }

    @Override
    public void onPlayBackStreamFailed(int key) {
        mIsStarted = false;
        if(mPlaybackStreamListener != null)
            mPlaybackStreamListener.onPlayBackStreamFailed(key);
    }

    /**
     * Playback time updates end here and are not relayed to the playback listener.
     */
    @Override
    public void onPlayBackTimeChanged(Calendar time) {

    }

    @Override
    public void onStreamStarted(Object threadInstance, int channelIndex) {
        // Null means failure, a Boolean gives its own value, and any other object counts as
        // started; for example, Boolean.FALSE yields false while a thread object yields true.
        mIsStarted = threadInstance != null && ((threadInstance instanceof Boolean) ? (Boolean) threadInstance : true);

        if(mStreamListener != null) {
            if(mIsStarted) {
                mStreamListener.onStreamStarted(threadInstance, channelIndex);
            } else
                mStreamListener.onStreamFailed(channelIndex);

        }
    }

    @Override
    public void onStreamFailed(int key) {
        mIsStarted = false;
        if(mStreamListener != null)
            mStreamListener.onStreamFailed(key);

    }

    @Override
    public void stopAllTasks() {
        if(mWrapper != null)
            mWrapper.stopAllTasks();

        // Dropping the view and the flag returns the handler to its initial state, so the next
        // live start adopts the view it is given.
        mView = null;
        mIsStarted = false;
    }

}
