/*
 * Adapts the RaySharp SDK wrapper to the StreamHandler contract by forwarding live, playback,
 * seek, pause, PTZ and recorded-sequence calls to one RaySharpSDKWrapper. Stream tokens and login
 * results are mostly dropped: the wrapper gets null or nothing in their place. Playback and
 * recording lookups are addressed by a DVR id taken from the camera's first equipment address. The
 * handler is its own callback for the wrapper, turning its reports into mIsStarted before passing
 * them to the listeners saved by startLiveStream and playbackStream.
 */
package com.bradano.cctv.bt.handlers.stream;

import android.content.Context;
import android.view.View;

import com.bridanix.merchant.wrappers.RaySharpSDKWrapper;
import com.bridanix.merchant.wrappers.raysharp.manage.VideoViewerManager;
import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackControllerListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.PTZOrder;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RaySharpStreamHandler extends StreamHandler {
    private OpenGLSurfaceView mView;
    private RaySharpSDKWrapper mWrapper;

    private StreamListener mStreamListener;
    private PlayBackStreamListener mPlaybackStreamListener;

    public RaySharpStreamHandler(Camera camera, Object loginResult, int index) {
        // Both loginResult and index are ignored, and the base class receives null, which it does
        // not keep.
        super(camera, null);
        mView = null;
        mWrapper = new RaySharpSDKWrapper();
    }

    @Override
    public void startLiveStream(View view, StreamListener streamListener, int channelIndex, Object loginResult) {
        // The latest view is kept, as the wrapper draws into it, so closeStream releases the view
        // being drawn into.
        mView = (OpenGLSurfaceView) view;

        mStreamListener = streamListener;

        mWrapper.startLiveStream(view, mCamera, loginResult, this, channelIndex);
    }

    /**
     * Exposes the flag set by the start and failure callbacks; it reads false after closeStream.
     */
    public boolean isStarted() {
        return mIsStarted;
    }

    @Override
    public void closeStream(Object streamToken) {
        // The streamToken argument is ignored and null is always passed to the wrapper.
        mWrapper.closeStream(null, mView);
        mView = null;
        mIsStarted = false;
    }

    @Override
    public void playbackStream(Context context, View view, Sequence sequence,
                               IAV_PlayerEventListener playerEventListener,
                               PlayBackStreamListener playBackListener,
                               Object loginResult, int channelIndex, Camera camera) {
        // DVR id of the equipment's first address, 1 when none is known
        int deviceIndex = 1;
        if(mCamera.getmEquipment() != null &&
           mCamera.getmEquipment().getAddresses() != null &&
           !mCamera.getmEquipment().getAddresses().isEmpty())
            deviceIndex = VideoViewerManager.getInstance().getDvrId(mCamera.getmEquipment().getAddresses().get(0).getmIp());

        mPlaybackStreamListener = playBackListener;
        // The device index found above is passed together with the camera argument, not mCamera.
        mWrapper.startPlayback(loginResult, view, sequence, deviceIndex, this, channelIndex, camera);
    }

    @Override
    public void stopPlayBack(Object streamToken) {
        // The token is not used; the wrapper is asked to stop its playback with no argument.
        mWrapper.stopPlayBack();
    }

    @Override
    public void seekPlayBack(Context context, View view, Calendar seekDate, Calendar stopDate,
                             IAV_PlayerEventListener playerEventListener, PlayBackStreamListener listener, Object sdkInstance,
                             int channelIndex, Camera camera) {
        // Unlike the Dahua handler, this one forwards stopDate and the whole camera to the
        // wrapper.
        mWrapper.seekPlayBack(context,view, seekDate, stopDate, playerEventListener, listener, sdkInstance, channelIndex, camera);
    }

    @Override
    public void playPause(Object streamToken, boolean setPause, PlayBackControllerListener listener) {
        // The stream token is dropped, so the wrapper receives only the pause flag and the
        // listener.
        mWrapper.playPause(setPause, listener);
    }

    @Override
    public void sendPtzOrder(Object loginResult, int channelId, PTZOrder order, int lastKey) {
        // loginResult is replaced by null, so only the channel, order and lastKey reach the
        // wrapper.
        mWrapper.sendPtzOrder(null, channelId, order, lastKey);
    }

    @Override
    public void getRecordedSequences(Object loginResult, int channelId, GregorianCalendar dateTime, SequenceListener listener, Object tag) {
        // This is the same lookup as in playbackStream: it stays 1 when the camera has no
        // equipment or no addresses, and otherwise asks VideoViewerManager for the DVR id of the
        // first address's IP.
        int deviceIndex = 1;
        if(mCamera.getmEquipment() != null &&
           mCamera.getmEquipment().getAddresses() != null &&
           !mCamera.getmEquipment().getAddresses().isEmpty())
            deviceIndex = VideoViewerManager.getInstance().getDvrId(mCamera.getmEquipment().getAddresses().get(0).getmIp());

        // loginResult is not passed; the device index is what selects the recorder.
        mWrapper.getRecordedSequences(channelId, dateTime, deviceIndex, listener, tag);
    }

    @Override
    public void onPlayBackStreamStarted(Object result, int key) {
        if(mPlaybackStreamListener != null) {
            // Only Boolean.TRUE counts as started, so null or any other object fails. The flag is
            // set only inside this block, so with no playback listener it keeps its previous
            // value.
            mIsStarted = (result != null && ((result instanceof Boolean) ? (Boolean) result : false));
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

    @Override
    public void onPlayBackTimeChanged(Calendar time) {
        // Time updates are relayed unchanged whenever a playback listener is registered.
        if(mPlaybackStreamListener != null)
            mPlaybackStreamListener.onPlayBackTimeChanged(time);
    }

    @Override
    public void onStreamStarted(Object threadInstance, int channelIndex) {
        if(mStreamListener != null) {
            // The rule matches playback, where only a Boolean true starts. The listener hears of
            // success before mIsStarted becomes true, and on failure or with no listener the flag
            // keeps its previous value.
            if(threadInstance != null && ((threadInstance instanceof Boolean) ? (Boolean) threadInstance : false)) {
                mStreamListener.onStreamStarted(threadInstance, channelIndex);
                mIsStarted = true;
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
        // Only the wrapper's tasks are stopped; mView and mIsStarted keep their values until
        // closeStream.
        if(mWrapper != null)
            mWrapper.stopAllTasks();
    }
}
