/*
 * Declares the operations every stream handler supplies: starting and closing live video, running,
 * seeking, pausing and stopping playback, sending PTZ orders and listing recorded sequences. The
 * class also implements StreamListener and PlayBackStreamListener. That lets a concrete handler
 * hand itself to its SDK wrapper as the callback, relay the events to the caller's listener and
 * record the outcome in the shared mIsStarted flag.
 */
package com.bradano.cctv.bt.handlers.stream;

import android.content.Context;
import android.view.View;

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

public abstract class StreamHandler implements StreamListener, PlayBackStreamListener {
    protected Camera mCamera;

    /**
     * This shared start flag begins false; subclasses set it from their start and failure
     * callbacks and clear it when closing.
     */
    protected boolean mIsStarted;

    /**
     * loginResult is accepted but not stored here, and subclasses receive it again on each call
     * that needs it.
     */
    public StreamHandler(Camera camera, Object loginResult) {
        mIsStarted = false;
        mCamera = camera;
    }

    public abstract void startLiveStream(View view, StreamListener streamListener, int channelIndex, Object loginResult);
    public abstract void closeStream(Object streamToken);
    public abstract void playbackStream(Context context, View view, Sequence sequence,
                                        IAV_PlayerEventListener playerEventListener,
                                        PlayBackStreamListener playBackListener,
                                        Object loginResult, int channelIndex, Camera camera);

    /**
     * stopDate is part of the contract, but the Dahua implementation ignores it.
     */
    public abstract void seekPlayBack(Context context, View view, Calendar seekDate, Calendar stopDate,
                                      IAV_PlayerEventListener playerEventListener,
                                      PlayBackStreamListener playBackStreamListener,
                                      Object loginResult, int channelIndex, Camera camera);

    public abstract void stopPlayBack(Object streamToken);
    public abstract void playPause(Object streamToken, boolean setPause, PlayBackControllerListener listener);
    public abstract void sendPtzOrder(Object loginResult, int channelId, PTZOrder order, int lastKey);
    public abstract void getRecordedSequences(Object loginResult,
                                              int channelId,
                                              GregorianCalendar dateTime,
                                              SequenceListener listener,
                                              Object tag);
    /**
     * Stops the wrapper's background work; implementations differ in whether they also reset the
     * view and the start flag.
     */
    public abstract void stopAllTasks();
}
