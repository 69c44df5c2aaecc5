/*
 * Shows one camera's recorded footage in a three-page ViewFlipper (empty, no signal, stream) and
 * drives its connect, start, seek and progress cycle. updateCurrentStep picks a flipper page. The
 * stream page runs updateLiveInfoLabel through state 0 (connecting), state 1 (connected: inflate a
 * surface and start playback) and state 2 (loaded: attach the surface). Camera callbacks
 * onConnectionFinish, onPlayBackStreamStarted and onPlayBackStreamFailed move that cycle on or
 * reset it. onPlayPos and onPlayBackTimeChanged turn the current time into a percentage for the
 * host, which is cast to PlaybackActivity. mCamera, mSequence and mSurfaceView are shared by all
 * these steps.
 */
package com.bradano.cctv.bt.activities.fragments;

import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.PlayEvent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.PlaybackActivity;
import com.bradano.cctv.bt.activities.SequencesActivity;
import com.bradano.cctv.bt.activities.abstractions.BaseFragment;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DeviceDate;

import java.util.Calendar;
import java.util.List;

/**
 * Receives connection results, playback stream results and player events for its camera, and
 * handles taps on its root view.
 */
public final class PlayBackFragment extends BaseFragment implements ConnectionListener, PlayBackStreamListener, IAV_PlayerEventListener, View.OnClickListener {

    /**
     * Copy of the camera set up with its equipment id; while null, updateCurrentStep shows the
     * empty page and the playback calls do nothing.
     */
    private Camera mCamera = null;



    /**
     * Set in onCreateView; updateCurrentStep and the stream callbacks skip their UI work while it
     * is null.
     */
    private View mRootLayout;
    /**
     * Surface created in label state 1 and attached to video_view in state 2; onDestroyView and
     * stopPlayBack clear it.
     */
    private View mSurfaceView = null;
    /**
     * First sequence given to updateCurrentStep; later calls overwrite only its start and end, and
     * seeking and progress read their range from it.
     */
    private Sequence mSequence = null;
    /**
     * True between a started stream and a failure or stopPlayBack.
     */
    private boolean isStreamLoaded = false;

    /**
     * Used directly as ViewFlipper child indexes, so they must match the order of the flipper's
     * children in the layout.
     */
    private static final int EMPTY_VIEW_ID = 0;
    private static final int NO_SIGNAL_VIEW_ID = 1;
    private static final int STREAM_VIEW_ID = 2;

    /**
     * This fragment's page index in the host, compared with getCurrentIndex so that only the
     * visible page starts playback.
     */
    private int mPosition;

    /**
     * Leaves mCamera null, so updateCurrentStep shows only the empty page.
     */
    public PlayBackFragment() {
    }

    public PlayBackFragment(Camera camera, int position) {
        if (camera != null) {
            // The device type comes from the vendor UID of the camera's equipment device.
            Device.Type type = Device.Type.getTypeForVendorUID(camera.getmEquipment().getmDevice().getmVendorUID());
            this.mCamera = CctvUtils.sInitCameraWithEquipmentId(camera, camera.getmEquipment().getmId(), type);
        }
        this.mPosition = position;
    }


    /**
     * Resumes GL rendering of an existing surface; a NullPointerException here is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mSurfaceView != null)
                ((GLSurfaceView) mSurfaceView).onResume();
        } catch (NullPointerException e) {

        }
    }

    /**
     * The stream is closed before the surface pauses, so playback stops whenever the fragment
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            closeStream();

            if (mSurfaceView != null)
                ((GLSurfaceView) mSurfaceView).onPause();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootLayout = inflater.inflate(R.layout.playback_fullscreen_video_view, null);
        // A tap anywhere on the root toggles the host's controls through onClick.
        mRootLayout.setOnClickListener(this);
        return mRootLayout;
    }

    /**
     * Does nothing before the view exists, and sequence must be non-null because it is logged.
     * Example: with a camera, forcedState -1 shows page 2 (stream); without one, any forcedState
     * shows page 0.
     */
    public void updateCurrentStep(int forcedState, Sequence sequence) {
        if (mRootLayout != null) {

            // The first call keeps the given sequence. Later calls copy the new sequence's range
            // into the stored one.
            if (mSequence == null)
                mSequence = sequence;
            else {
                mSequence.setmStartAt(sequence.getmStartAt());
                mSequence.setmEndAt(sequence.getmEndAt());
            }

            ViewFlipper flipper = (ViewFlipper) mRootLayout.findViewById(R.id.playbackViewFlipper);
            if (flipper != null) {

                Log.d("PARSE", "updateCurrentStep " + SequencesActivity.getDeviceType(mCamera) + " " + sequence.getmStartAt().toGMTString());
                // forcedState is used as the flipper child index. A missing camera forces the
                // empty view, and -1 falls back to the stream view.
                forcedState = mCamera == null ? EMPTY_VIEW_ID : forcedState;
                if (forcedState != -1)
                    changeFlipperState(flipper, mCamera, mPosition, forcedState);
                else
                    changeFlipperState(flipper, mCamera, mPosition, STREAM_VIEW_ID);
                // Drops views still animating out, so the new page is not covered by the old one.
                flipper.clearDisappearingChildren();
            }
        }
    }

    private void changeFlipperState(ViewFlipper flipper, Camera camera, int position, int newState) {

        // A state change while the fragment is not resumed or the activity is finishing is
        // dropped, not queued.
        if (getActivity() == null || getActivity().isFinishing() || !isResumed())
            return;
        // The flipper is switched only when the page differs, so repeating the same state leaves
        // the displayed child alone.
        if (flipper != null && flipper.getDisplayedChild() != newState) {
            flipper.setDisplayedChild(newState);
        }
        if (flipper != null) {
            switch (newState) {
                case NO_SIGNAL_VIEW_ID:

                    // Child 1 is the no-signal page; it is sized to the default stream size
                    // through resize.
                    ViewGroup layoutNoSignal = (ViewGroup) flipper.getChildAt(newState);
                    RelativeLayout noSignalLayout = (RelativeLayout) layoutNoSignal.findViewById(R.id.no_signal_layout);
                    if (noSignalLayout != null) {
                        Point point = resize(getActivity(), noSignalLayout, CctvApp.DEFAULT_STREAM_WIDTH, CctvApp.DEFAULT_STREAM_HEIGHT, true);
                        FrameLayout.LayoutParams mainLayoutParams = (FrameLayout.LayoutParams) noSignalLayout.getLayoutParams();
                        if (mainLayoutParams != null) {
                            mainLayoutParams.height = point.y;
                            mainLayoutParams.width = point.x;
                            noSignalLayout.setLayoutParams(mainLayoutParams);
                        } else {
                            // These new params are then set on the layout on the next line.
                            mainLayoutParams = new FrameLayout.LayoutParams(point.x, point.y);
                        }

                        noSignalLayout.setLayoutParams(mainLayoutParams);

                        // Tapping the no-signal page retries the stream page with the stored
                        // sequence.
                        noSignalLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateCurrentStep(STREAM_VIEW_ID, mSequence);
                            }
                        });
                    }

                    break;
                case STREAM_VIEW_ID:
                    // Position -1 means no page, so the label cycle starts at state 0 only for a
                    // real page.
                    if (camera != null && flipper != null && position != -1) {
                        ViewGroup layout = (ViewGroup) flipper.getChildAt(newState);
                        updateLiveInfoLabel(layout, 0, position);
                    }
                    break;
                // The empty page falls through to default and closes any running stream.
                case EMPTY_VIEW_ID:

                default:
                    closeStream();
                    break;
            }
        }

    }

    public String getCameraTitle() {
        return (mCamera != null) ? mCamera.getmName() : "";
    }

    /**
     * Runs one step of the label cycle; state 0 leads through connectEquipementIfNeeded to state
     * 1, and state 1 starts playback whose callback reaches state 2. The error label is looked up
     * in the root view, not in layout.
     */
    private void updateLiveInfoLabel(ViewGroup layout, int newState, int position) {
        if (getActivity() == null || getActivity().isFinishing() || !isResumed())
            return;

        if (layout != null) {

            TextView labelConnect = (TextView) layout.findViewById(R.id.play_live_connect);
            TextView labelError = (TextView) mRootLayout.findViewById(R.id.play_live_info_error);
            if (labelConnect != null) {
                labelConnect.setText(getString(R.string.BoardItemStreamInfoConnecting).toUpperCase());

                if (labelError != null)
                    labelError.setText(getString(R.string.BoardItemStreamInfoError).toUpperCase());


                switch (newState) {
                    // State -1 hides the connecting label.
                    case -1:
                        labelConnect.clearAnimation();
                        labelConnect.setVisibility(View.GONE);
                        break;
                    case 0: //Connecting
                        labelConnect.clearAnimation();
                        // A 500 ms fade-out repeated in reverse forever makes the label pulse
                        // until a later state clears it.
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                        fadeOut.setDuration(500);
                        fadeOut.setRepeatMode(Animation.REVERSE);
                        fadeOut.setRepeatCount(Animation.INFINITE);

                        labelConnect.startAnimation(fadeOut);
                        labelConnect.setVisibility(View.VISIBLE);
                        // This moves on to state 1, either directly or through onConnectionFinish.
                        connectEquipementIfNeeded(-1);
                        break;

                    case 1: // Connected
                        labelConnect.clearAnimation();
                        LinearLayout videoView = (LinearLayout) layout.findViewById(R.id.video_view);
                        if (videoView != null) {
                            videoView.setBackgroundResource(R.color.transparent);
                            if (mCamera != null) {
                                FlurryAgent.logEvent("Connect_Record_Time", true);
                                PlaybackActivity activity = (PlaybackActivity) getActivity();


                                if (mSurfaceView != null) {

                                    // The old surface reference is dropped before a new one is
                                    // inflated into the video view.
                                    mSurfaceView = null;
                                }

                                mSurfaceView = inflateView(activity, mCamera, videoView, true, 0);
                                // Pages other than the host's current one get a surface but start
                                // no playback.
                                if (activity.getCurrentIndex() == mPosition) {
                                    Sequence newSequence;

                                    newSequence = new Sequence(mSequence.getmName(), mSequence.getmStartAt(), mSequence.getmEndAt(), mSequence.getmKind(), mCamera);


                                    Device.Type deviceType = Device.Type.getTypeForVendorUID(mCamera.getmEquipment().getmDevice().getmVendorUID());
                                    // For non-DAHUA devices playback starts at the host's last
                                    // playing date, which updatePlaybackTime keeps up to date,
                                    // rather than at the sequence start.
                                    if (deviceType != Device.Type.DAHUA && activity.getPlayingDate() != null)
                                        newSequence.setmStartAt(activity.getPlayingDate().getRaysharpDate());


                                    // This fragment serves both as the stream listener and as the
                                    // player event listener.
                                    mCamera.startPlayBack(activity, newSequence, this, this, position, mSurfaceView);
                                }
                            } else {
                                onPlayBackStreamFailed(position);
                            }
                        }
                        break;
                    case 2://Stream loaded
                        // State 2: the surface is removed first because adding a view that already
                        // has a parent throws IllegalStateException, and that exception is
                        // reported as a stream failure.
                        ViewGroup videoView2 = (ViewGroup) layout.findViewById(R.id.video_view);
                        if (videoView2 != null) {
                            videoView2.setBackgroundResource(R.color.black);
                            videoView2.removeView(mSurfaceView);
                            if (mSurfaceView != null) {
                                try {
                                    videoView2.addView(mSurfaceView);
                                    labelConnect.clearAnimation();
                                    labelConnect.setVisibility(View.GONE);
                                } catch (IllegalStateException e) {
                                    onPlayBackStreamFailed(position);
                                }

                            }
                        }
                        break;
                }
            }
        }


    }

    public void closeStream() {
        if (mCamera != null) {
            mCamera.stopPlayBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSurfaceView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * When the camera already has a login token, the equipment's token and channel count are fed
     * to onConnectionFinish as if a connection had just finished. Otherwise it goes straight to
     * state 1.
     */
    private void connectEquipementIfNeeded(int position) {

        if (mCamera != null && mCamera.getmEquipment() != null && mCamera.getLoginToken() != null) {

            Object objs[] = new Object[]{
                    mCamera.getmEquipment().getLoginToken(),
                    mCamera.getmEquipment().getConnectionHandler().getChannelCount()
            };

            onConnectionFinish(objs, position);
        } else {
            updateLiveInfoLabel((ViewGroup) mRootLayout, 1, mPosition);

        }
    }

    /**
     * Expects result[0] to be the login token and result[1] an Integer channel count; a null
     * result or missing camera shows the no-signal page. The connecting flag is cleared first in
     * every case with a camera.
     */
    @Override
    public void onConnectionFinish(Object[] result, int position) {

        if (mCamera != null)
            mCamera.getmEquipment().setConnecting(false);

        if (mCamera != null && result != null) {
            mCamera.setLoginToken(result[0]);
            mCamera.getmEquipment().getConnectionHandler().setChannelCount((Integer) result[1]);
            if (mRootLayout != null) {
                updateLiveInfoLabel((ViewGroup) mRootLayout, 1, mPosition);
            }
        } else {
            updateCurrentStep(NO_SIGNAL_VIEW_ID, mSequence);
        }
    }

    /**
     * Unlike closeStream, this also drops the surface and the loaded flag.
     */
    public void stopPlayBack() {
        if (mCamera != null) {
            mCamera.stopPlayBack();
        }
        mSurfaceView = null;
        isStreamLoaded = false;
    }

    public void playPause() {
        if (mCamera != null)
            mCamera.playPause();
    }

    public boolean isInPause() {
        return mCamera != null ? mCamera.isInPause() : false;
    }

    /**
     * The seek runs from cal to the stored sequence end, on the current surface, with position 0.
     */
    public void seekPlayBack(Calendar cal) {
        if (mCamera != null && mSequence != null) {
            Log.d("DEBUG", "seekPlayBack " + cal.toString());
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(mSequence.getmEndAt());
            // The end bound always comes from the stored sequence.
            mCamera.seekPlayBack(getActivity(), cal, calendarEnd, this, this, 0, mSurfaceView);
        }
    }


    /**
     * Reaches label state 2 to attach the surface, stores the playback token and shows the play
     * state on the host's button.
     */
    @Override
    public void onPlayBackStreamStarted(Object token, int position) {
        FlurryAgent.endTimedEvent("Connect_Record_Time");
        if (mRootLayout != null) {
            updateLiveInfoLabel((ViewGroup) mRootLayout, 2, position);
            mCamera.setPlayBackTokenToken(token);
            mCamera.setPlaybackStreamPlaying(true);

            if (getActivity() != null && !getActivity().isFinishing()) {
                ((PlaybackActivity) getActivity()).updatePlayPauseButton(false);
            }
        }

        isStreamLoaded = true;
    }

    /**
     * Position -1 skips all UI work. Otherwise the token is reset (null for DAHUA, false for
     * others), progress goes back to 0 and the button shows paused.
     */
    @Override
    public void onPlayBackStreamFailed(int position) {
        FlurryAgent.endTimedEvent("Connect_Record_Time");
        if (mRootLayout != null && position != -1) {

            ViewFlipper flipper = (ViewFlipper) mRootLayout.findViewById(R.id.playbackViewFlipper);
            changeFlipperState(flipper, mCamera, position, NO_SIGNAL_VIEW_ID);
            mCamera.setPlayBackTokenToken(mCamera.getmDeviceType() == Device.Type.DAHUA ? null : false);
            mCamera.setPlaybackStreamPlaying(false);

            if (getActivity() != null && !getActivity().isFinishing()) {
                ((PlaybackActivity) getActivity()).onPlayBackSeek(0, mPosition);
                ((PlaybackActivity) getActivity()).updatePlayPauseButton(true);
            }
        }

        isStreamLoaded = false;
    }

    /**
     * Needs mSequence set, since its start and end bound the progress.
     */
    @Override
    public void onPlayBackTimeChanged(Calendar cal) {

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(mSequence.getmStartAt());


        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(mSequence.getmEndAt());

        updatePlaybackTime(startCalendar, endCalendar, cal);
    }

    /**
     * Values are in milliseconds; only their ratio matters. Example: start 10:00, end 10:10, now
     * 10:05 gives 300000 × 100 / 600000 = 50 percent.
     */
    private void updatePlaybackTime(Calendar startCalendar, Calendar endCalendar, Calendar timercalendar) {
        long timeSecond = timercalendar.getTimeInMillis();
        long startSecond = startCalendar.getTimeInMillis();
        long endSecond = endCalendar.getTimeInMillis();


        float playPos = (float) (timeSecond - startSecond) * 100 / (endSecond - startSecond);

        PlaybackActivity activity = (PlaybackActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The same instant fills all three DeviceDate fields, and that date is what state 1
            // later uses as a start time.
            activity.setPlayingDate(new DeviceDate(timercalendar.getTime(), timercalendar.getTime(), timercalendar.getTime()));
            // The float percentage is truncated to an int for the host.
            activity.onPlayBackSeek((int) playPos, mPosition);
        }
    }

    @Override
    public void onResolutionChange(AV_HANDLE handle, int width, int height) {

    }

    @Override
    public void onFrameRateChange(AV_HANDLE handle, int frameRate) {

    }

    @Override
    public void onFrameLost(AV_HANDLE handle) {

    }

    @Override
    public void onNotSupportedEncode(AV_HANDLE handle) {

    }

    /**
     * Always returns 0, and does nothing without a position or a sequence.
     */
    @Override
    public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo av_playPosInfo, Object userdata) {
        if (av_playPosInfo != null && mSequence != null) {
            AV_Time time = av_playPosInfo.curTime;
            Calendar calendar = Calendar.getInstance();
            // Builds the current position from the player's own date fields (months 1 to 12).
            calendar.set(time.nYear, time.nMonth - 1, time.nDay, time.nHour, time.nMinute, time.nSecond);


            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(mSequence.getmStartAt());
            // Start and end keep their own time of day but take the player's date, so progress is
            // measured within the played day. Example: sequence 22:00–23:00, player at 22:30 on
            // any day gives 50 percent.
            startCalendar.set(time.nYear, time.nMonth - 1, time.nDay);

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(mSequence.getmEndAt());
            endCalendar.set(time.nYear, time.nMonth - 1, time.nDay);


            updatePlaybackTime(startCalendar, endCalendar, calendar);
        }
        return 0;

    }


    @Override
    public void onRecordInfo(Object token, AV_Time av_first_file_time, AV_Time av_last_file_time, List<RecordFileInfo> fileList) {

    }


    @Override
    public void onClick(View v) {
        // Taps are ignored once the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            PlaybackActivity parent = (PlaybackActivity) getActivity();
            parent.showOrHideControls();
        }
    }

    @Override
    public void playBackFinish(AV_HANDLE handle) {
        // The end of playback is handed to the host while it is still running.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((PlaybackActivity) getActivity()).onPlayBackFinish();
        }
    }


    @Override
    public void onPlayEvent(AV_HANDLE handle, PlayEvent event) {

    }

    public void showOrHideControls(boolean show) {
        if (mRootLayout != null) {
            // Landscape uses its own slide animations; showing slides to the top and hiding slides
            // to the bottom.
            int animSlideToTopId = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                    R.anim.slide_to_top_landscape : R.anim.slide_to_top;
            int animSlideOutBottomId = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                    R.anim.slide_to_bottom_landscape : R.anim.slide_to_bottom;

            Animation slide = AnimationUtils.loadAnimation(getActivity(), !show ? animSlideOutBottomId : animSlideToTopId);
            // Only the connecting label is animated with the controls.
            TextView live_connect = (TextView) mRootLayout.findViewById(R.id.play_live_connect);
            if (live_connect != null) {
                live_connect.startAnimation(slide);
            }
        }
    }
}
