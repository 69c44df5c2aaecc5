/*
 * Plays back one recorded sequence at a time across several cameras, one camera per page of a
 * swipeable pager with a page indicator. onCreate loads every stored Sequence and the cameras
 * whose ids arrive in the intent, and onPostResume posts INIT_COMPLETE after 300 ms. That message
 * builds the adapter, binds the pager and indicator, and calls onPageSelected, which posts
 * CHANGE_STATE after 200 ms. CHANGE_STATE makes one copy of the current sequence per page and
 * hands the copies to the adapter. The forward and backward buttons move mCurrentSequenceIndex and
 * re-enter onPageSelected, and the seek bar maps its progress onto the sequence's time window.
 */
package com.bradano.cctv.bt.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.abstractions.BaseActivity;
import com.bradano.cctv.bt.activities.adapters.PlaybackFragmentAdapter;
import com.bradano.cctv.bt.activities.fragments.PlayBackFragment;
import com.bradano.cctv.bt.activities.interfaces.SnapshotListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.ui.CirclePageIndicator;
import com.bradano.cctv.bt.ui.CustomSwipeableViewPager;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.DeviceDate;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

public class PlaybackActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, SnapshotListener {
    private final String TAG = "PlayBackActivity";
    /**
     * Message codes for mHandler. INIT_COMPLETE builds the adapter and pager, and CHANGE_STATE
     * loads the current sequence into it and refreshes the controls.
     */
    private final int INIT_COMPLETE = 0;
    private final int CHANGE_STATE = 1;
    public static String sPosition = "DefaultPosition";
    private static final String sDateFormat = "HH:mm";
    /**
     * Keys for the saved instance state; the camera ids and sequence position use the literal keys
     * "cams" and "seqPos" instead.
     */
    private static String sCurrentIndex = "CurrentIndex";
    private static String sCurrentTitle = "CurrentTitle";
    private List<Camera> mCameras;
    private ImageButton mShotButton;
    private ImageButton mForward;
    private ImageButton mBackward;
    private DeviceDate mPlayingDate;
    private ImageButton mPlay;
    /**
     * Page and camera position, used to index both mCameras and the adapter's items; it changes
     * only in CHANGE_STATE or on restore.
     */
    private int mCurrentIndex = 0;
    /**
     * Position in mSequences; the forward and backward buttons keep it within 0 to size-1.
     */
    private int mCurrentSequenceIndex = 0;
    private int mStartedIndex;
    private PlaybackFragmentAdapter mAdapter;
    private CustomSwipeableViewPager mGlViewPager;
    private CirclePageIndicator mIndicator;
    /**
     * True once CHANGE_STATE has given the adapter its per-page sequences. A page change, a
     * sequence change and onPause reset it, so the next CHANGE_STATE loads the sequences again.
     */
    private boolean mIsStreamLoaded = false;
    private boolean mControlsHidden = false;
    private TextView mTitle;
    private TextView mPlaybackTimeElapsed;
    private TextView mPlaybackTimeFinal;
    private SeekBar mPlaybackSeekBar;
    private TextView mSeekInfo;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; the floating time label
     * moves only while it is set.
     */
    private boolean mSeekbarTrackingTouch;
    private Button mCancelButton;
    private View mHeaderLayout;
    private LinearLayout mBottomView;
    /**
     * Every stored Sequence, in the order Model.fetchAll returns them; seqPos and
     * mCurrentSequenceIndex index this list.
     */
    private List<Sequence> mSequences;
    public static Device.Type started_with;

    /**
     * Created on the UI thread as an activity field, so both messages run there. Both sending
     * paths clear the queue first, so at most one message is ever pending.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case INIT_COMPLETE:
                    // Nothing is built unless the pager and indicator exist.
                    if (mGlViewPager != null && mIndicator != null) {
                        if (mAdapter != null) {
                            // The previous adapter goes through clear(true), the same call onPause
                            // makes, before a new one replaces it.
                            mAdapter.clear(true);
                        }
                        mAdapter = new PlaybackFragmentAdapter(getSupportFragmentManager(), mCameras);
                        mGlViewPager.setAdapter(mAdapter);
                        mGlViewPager.setOffscreenPageLimit(CctvApp.MAX_ITEM_BY_PAGE);
                        mIndicator.setViewPager(mGlViewPager);
                        // Resets the seek bar to 0 for the current page; onPlayBackSeek ignores
                        // any index other than mCurrentIndex.
                        onPlayBackSeek(0, mCurrentIndex);
                        updatePlayPauseButton(mCameras.get(mCurrentIndex).isInPause());
                        updateCameraTitle(mCameras.get(mCurrentIndex).getmName());
                        mGlViewPager.setCurrentItem(mCurrentIndex);
                        // Called directly so that CHANGE_STATE is posted even if the pager reports
                        // no change. Because position equals mCurrentIndex, no playback is stopped
                        // on this path.
                        onPageSelected(mCurrentIndex);
                    }
                    break;

                case CHANGE_STATE:
                    // With no stored sequences, or an index out of range, the message does
                    // nothing.
                    if (mAdapter != null && mSequences != null && mSequences.size() > 0 && mCurrentSequenceIndex >= 0 && mCurrentSequenceIndex < mSequences.size()) {
                        // arg1 carries the page position from onPageSelected, so the current index
                        // catches up here, 200 ms after the swipe.
                        mCurrentIndex = msg.arg1;
                        if (!mIsStreamLoaded) {
                            // The adapter count is passed as the number of pages, which gives one
                            // copy per camera page.
                            List<Sequence> currentSequences = getFixedSequence(mAdapter.getCount(), mSequences.get(mCurrentSequenceIndex));
                            for (Sequence currentSequence : currentSequences) {
                                Calendar startCal = Calendar.getInstance();
                                Log.d("PARSE", "having date ?" + currentSequence.getmStartAt());
                                startCal.setTime(currentSequence.getmStartAt());
                                Calendar endCal = Calendar.getInstance();
                                endCal.setTime(currentSequence.getmEndAt());
                                Log.d("PARSE", "having current sequences " + startCal.getTime().toGMTString());
                                // The labels show the HH:mm of whichever sequence was built last;
                                // it is the same for every page.
                                if (mPlaybackTimeElapsed != null) {
                                    mPlaybackTimeElapsed.setText(String.format("%02d:%02d", startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE)));
                                }
                                if (mPlaybackTimeFinal != null) {
                                    mPlaybackTimeFinal.setText(String.format("%02d:%02d", endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE)));
                                }
                            }

                            // The copies go to the adapter once. The flag then skips this block
                            // until something resets it.
                            mAdapter.updateCurrentStep(currentSequences);
                            mIsStreamLoaded = true;
                        }
                        // The title and the play button are refreshed on every CHANGE_STATE, even
                        // when the sequences are already loaded.
                        if (mCameras != null && mCurrentIndex < mCameras.size() && mCameras.get(mCurrentIndex) != null) {
                            updatePlayPauseButton(mCameras.get(mCurrentIndex).isInPause());
                            updateCameraTitle(mCameras.get(mCurrentIndex).getmName());
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };
    /**
     * Builds one Sequence per adapter page, in adapter order, copying the name, id and kind of the
     * given sequence and attaching that page's camera. The start and end dates are fresh Date
     * copies. `number` must not exceed the adapter count.
     */
    private List<Sequence> getFixedSequence(int number, Sequence sequence) {
        List<Sequence> sequences = new ArrayList<Sequence>();
        for (int i = 0; i < number; i++) {
            // Every adapter item is cast to PlayBackFragment; its camera becomes the camera of the
            // copy for that page.
            Camera camera = ((PlayBackFragment) mAdapter.getItem(i)).getCamera();
            Sequence to_add = new Sequence();
            to_add.setmCamera(camera);
            to_add.setmName(sequence.getmName());
            to_add.setmId(sequence.getmId());
            to_add.setmKind(sequence.getmKind());
            // The trip through GregorianCalendar leaves the instant unchanged; getTime() returns
            // the same milliseconds as the source dates.
            Calendar start = new GregorianCalendar();
            Calendar stop = new GregorianCalendar();
            start.setTime(new Date(sequence.getmStartAt().getTime()));
            stop.setTime(new Date(sequence.getmEndAt().getTime()));
            Log.d("PARSE", "start set  " + start.getTime().toGMTString());
            to_add.setmStartAt(start.getTime());
            to_add.setmEndAt(stop.getTime());
            Log.d("PARSE", "finally set " + start.getTime().toGMTString());
            sequences.add(to_add);
        }
        return sequences;
    }

    /**
     * Returns null when mSequences is null or the index is at or past its end.
     */
    public Sequence getCurrentSequence() {
        return mSequences != null && mCurrentSequenceIndex < mSequences.size() ? mSequences.get(mCurrentSequenceIndex) : null;
    }

    private void updateCameraTitle(String title) {
        if (mTitle != null && title != null) {
            mTitle.setText(title);
        }
    }

    /**
     * pause true shows the play icon and false shows the pause icon, so the icon names the action
     * the button performs next.
     */
    public void updatePlayPauseButton(boolean pause) {
        if (mPlay != null) {
            mPlay.setBackgroundResource(pause ? R.drawable.player_icon_play : R.drawable.player_icon_pause);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out_after_delay);

        // Runs before the Model queries later in this method.
        CctvUtils.startMappingIfNeeded(getApplicationContext());
        setContentView(R.layout.playback);
        // Tablets are locked to landscape (sensor-driven); other devices keep the default
        // orientation.
        if (CctvUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Loads every stored Sequence, not only those of the chosen cameras.
        mSequences = Model.fetchAll(Sequence.class);
        mCameras = new ArrayList<Camera>(CctvApp.MAX_ITEM_BY_PAGE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("seqPos")) {
                mCurrentSequenceIndex = extras.getInt("seqPos", 0);
            }
            // mStartedIndex records the camera the screen opened on. If "camPos" is absent it stays 0.
            if (extras.containsKey("camPos")) {
                mCurrentIndex = extras.getInt("camPos", 0);
                mStartedIndex = mCurrentIndex;
            }
            Log.d("PARSE", "starting with index camera " + mStartedIndex);
            // "cams" holds camera primary keys, matched against the Z_PK column. Each camera is
            // fetched, its device type is found from the vendor UID of its equipment's device, and
            // it is re-initialised with its equipment id. The order of the ids becomes the page
            // order.
            if (extras.containsKey("cams")) {
                List<Integer> camsID = (List<Integer>) extras.getSerializable("cams");
                if (camsID != null) {
                    for (int camID : camsID) {
                        Camera camera = Model.fetchSingle(ModelQuery.select().from(Camera.class).where(C.eq("Z_PK", camID)).getQuery(), Camera.class);
                        Device.Type type = Device.Type.getTypeForVendorUID(camera.getmEquipment().getmDevice().getmVendorUID());
                        camera = CctvUtils.sInitCameraWithEquipmentId(camera, camera.getmEquipment().getmId(), type);
                        mCameras.add(camera);
                    }
                }
            }
        }
        // Controls start visible; showOrHideControls flips this flag.
        mControlsHidden = false;
    }

    /**
     * Each view is looked up only while its field is null, so repeated calls keep the existing
     * listeners. onPause nulls mCancelButton and mGlViewPager, so the next call binds them again.
     */
    @Override
    protected void inflateViews() {
        if (mTitle == null) {
            mTitle = (TextView) findViewById(R.id.playback_title);
        }
        if (mGlViewPager == null) {
            mGlViewPager = (CustomSwipeableViewPager) findViewById(R.id.playback_glview_pager);
            mGlViewPager.setSwipeEnabled(true);
            mGlViewPager.setOffscreenPageLimit(CctvApp.MAX_ITEM_BY_PAGE);
            mIndicator = (CirclePageIndicator) findViewById(R.id.playback_indicator);
            mIndicator.setSnap(true);
            // Page changes reach onPageSelected through the indicator, which is given this
            // activity as its listener.
            mIndicator.setOnPageChangeListener(this);
        }

        if (mHeaderLayout == null) {
            mHeaderLayout = findViewById(R.id.playback_header);
        }

        if (mBottomView == null) {
            mBottomView = (LinearLayout) findViewById(R.id.playback_footer_layout);
        }

        if (mCancelButton == null) {
            mCancelButton = (Button) findViewById(R.id.playback_back);
            mCancelButton.setOnClickListener(this);
        }

        if (mShotButton == null) {
            mShotButton = (ImageButton) findViewById(R.id.shot);
            // On API level 10 (GINGERBREAD_MR1) and below, the snapshot button is hidden and gets
            // no listener.
            if (CctvApp.mCurrentapiVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mShotButton.setVisibility(View.GONE);
            } else {
                mShotButton.setOnClickListener(this);
            }
        }

        if (mPlaybackTimeElapsed == null) {
            mPlaybackTimeElapsed = (TextView) findViewById(R.id.playback_time_elapsed);
        }

        if (mPlaybackTimeFinal == null) {
            mPlaybackTimeFinal = (TextView) findViewById(R.id.playback_time_total);
        }

        if (mBackward == null) {
            mBackward = (ImageButton) findViewById(R.id.playback_backward);
            mBackward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only acts when an earlier sequence exists. It stops playback, steps the
                    // index back, clears the playing date and the loaded flag, and re-enters
                    // onPageSelected with the current position, so CHANGE_STATE loads the new
                    // sequence without the page-change stop.
                    if (mCurrentSequenceIndex - 1 >= 0) {
                        Sequence currentSequence = mSequences.get(mCurrentSequenceIndex);
                        if (currentSequence != null && mAdapter != null) {
                            mAdapter.stopPlayBack();
                            mCurrentSequenceIndex = mCurrentSequenceIndex - 1;
                            mPlayingDate = null;
                            mIsStreamLoaded = false;
                            onPageSelected(mCurrentIndex);
                        }
                    }
                }
            });
        }

        if (mForward == null) {
            mForward = (ImageButton) findViewById(R.id.playback_forward);
            mForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the backward button. For example, with 3 sequences and index 2,
                    // 2+1 < 3 fails and the click does nothing.
                    if (mCurrentSequenceIndex > -1 && mCurrentSequenceIndex + 1 < mSequences.size()) {
                        Sequence currentSequence = mSequences.get(mCurrentSequenceIndex);
                        if (currentSequence != null && mAdapter != null) {
                            mAdapter.stopPlayBack();
                            mCurrentSequenceIndex = mCurrentSequenceIndex + 1;
                            mPlayingDate = null;
                            mIsStreamLoaded = false;
                            onPageSelected(mCurrentIndex);
                        }
                    }
                }
            });
        }

        if (mPlay == null) {
            mPlay = (ImageButton) findViewById(R.id.playback_play);
            mPlay.setBackgroundResource(R.drawable.player_icon_play);
            mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAdapter != null) {
                        // The icon comes from the camera's pause state before the toggle, so it
                        // already shows the state that playPause produces. The state is read from
                        // mCameras, not from the fragment.
                        updatePlayPauseButton(!mCameras.get(mCurrentIndex).isInPause());
                        mAdapter.playPause(mCurrentIndex);
                    }
                }
            });
        }

        if (mSeekInfo == null) {
            mSeekInfo = (TextView) findViewById(R.id.playback_slider_info);
            mSeekbarTrackingTouch = false;
        }
        if (mPlaybackSeekBar == null) {
            mPlaybackSeekBar = (SeekBar) findViewById(R.id.playback_slider);
            mPlaybackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. The setProgress calls in onPlayBackSeek and
                    // onPlayBackFinish arrive here with fromUser false, so they never trigger a
                    // seek.
                    if (fromUser && mCurrentSequenceIndex < mSequences.size() && mSequences.get(mCurrentSequenceIndex) != null) {
                        Sequence sequence = mSequences.get(mCurrentSequenceIndex);
                        Calendar startCal = Calendar.getInstance();
                        startCal.setTime(sequence.getmStartAt());
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(sequence.getmEndAt());
                        long startTime = startCal.getTimeInMillis();
                        long period = endCal.getTimeInMillis() - startTime;
                        // Maps progress 0..100 linearly onto the sequence's window. For example,
                        // with start 14:00, end 14:10 and progress 30, period is 600000 ms and the
                        // seek time is 14:03. The stored sequence is used here, not the per-camera
                        // copies.
                        long time = startTime + (progress * period / 100);
                        Calendar seekDate = Calendar.getInstance();
                        seekDate.setTimeInMillis(time);
                        if (mAdapter != null) {
                            mAdapter.seekPlayBack(seekDate, mCurrentIndex);
                        }
                        // After a seek the button shows the pause icon, meaning playback is
                        // running.
                        updatePlayPauseButton(false);
                        if (mSeekbarTrackingTouch && mSeekInfo != null) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat(sDateFormat);
                            mSeekInfo.setText(dateFormat.format(seekDate.getTime()));
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeekInfo.getLayoutParams();
                            // Integer arithmetic: width of the elapsed label plus the progress
                            // fraction of (bar width minus half the label width). For example,
                            // with elapsed 60 px, bar 400 px, label 40 px, progress 50 and max
                            // 100, the margin is 60 + 380*50/100 = 250. The seek time above
                            // assumes 0..100, but this line divides by getMax().
                            params.leftMargin = mPlaybackTimeElapsed.getWidth() + ((mPlaybackSeekBar.getWidth() - mSeekInfo.getWidth() / 2) * progress) / (mPlaybackSeekBar.getMax());
                            mSeekInfo.setLayoutParams(params);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mSeekbarTrackingTouch = true;
                    if (mSeekInfo != null) {
                        mSeekInfo.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mSeekbarTrackingTouch = false;
                    if (mSeekInfo != null) {
                        mSeekInfo.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Builds the pager 300 ms after resume completes; postMessage first drops any pending
        // message.
        postMessage(INIT_COMPLETE, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the timed event that onResume starts.
        FlurryAgent.endTimedEvent("Display_Record_Time");
        // Pending INIT_COMPLETE or CHANGE_STATE messages are dropped so that none runs against the
        // fields nulled below.
        mHandler.removeCallbacksAndMessages(null);
        if (mAdapter != null) {
            mAdapter.clear(true);
        }
        // With the adapter and pager gone and the loaded flag false, the next resume looks up the
        // pager again, INIT_COMPLETE builds a new adapter, and the sequences are loaded again.
        mAdapter = null;
        mGlViewPager.removeAllViews();
        mCancelButton = null;
        mGlViewPager = null;
        mIsStreamLoaded = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The true flag makes this a timed event, closed by endTimedEvent in onPause.
        FlurryAgent.logEvent("Display_Record_Time", true);
        // This lookup runs only after onPause has nulled the pager.
        if (mGlViewPager == null) {
            mGlViewPager = (CustomSwipeableViewPager) findViewById(R.id.playback_glview_pager);
            mGlViewPager.setSwipeEnabled(true);
            mGlViewPager.setOffscreenPageLimit(CctvApp.MAX_ITEM_BY_PAGE);
        }

        if (mIndicator == null) {
            // Runs only if mIndicator was never set; onPause leaves it in place.
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setOnPageChangeListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Camera ids are saved in page order under the same "cams" and "seqPos" keys as the intent
        // extras, so restoring uses the same lookup as onCreate.
        List<Integer> camsId = new ArrayList<Integer>();
        for (Camera camera : mCameras) {
            camsId.add(camera.getmId());
        }
        outState.putSerializable("cams", (Serializable) camsId);
        outState.putInt("seqPos", mCurrentSequenceIndex);
        // The page position goes under sCurrentIndex rather than "camPos".
        outState.putInt(sCurrentIndex, mCurrentIndex);
        if (mTitle != null && mTitle.getText() != null) {
            outState.putString(sCurrentTitle, mTitle.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(sCurrentTitle)) {
                if (savedInstanceState.get(sCurrentTitle) != null && mTitle != null) {
                    mTitle.setText(savedInstanceState.getString(sCurrentTitle));
                }
            }
            if (savedInstanceState.containsKey(sCurrentIndex)) {
                mCurrentIndex = savedInstanceState.getInt(sCurrentIndex, 0);
            }
            if (savedInstanceState.containsKey("seqPos")) {
                mCurrentSequenceIndex = savedInstanceState.getInt("seqPos", 0);
            }
            if (savedInstanceState.containsKey("cams")) {
                // Cameras are fetched again only when the list is empty, so cameras already loaded
                // in onCreate from the intent are not added twice.
                if (mCameras == null || mCameras.isEmpty()) {
                    List<Integer> camsID = (List<Integer>) savedInstanceState.getSerializable("cams");
                    if (camsID != null) {
                        for (int camID : camsID) {
                            Camera camera = Model.fetchSingle(ModelQuery.select().from(Camera.class).where(C.eq("Z_PK", camID)).getQuery(), Camera.class);
                            Device.Type type = Device.Type.getTypeForVendorUID(camera.getmEquipment().getmDevice().getmVendorUID());
                            camera = CctvUtils.sInitCameraWithEquipmentId(camera, camera.getmEquipment().getmId(), type);
                            mCameras.add(camera);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing every pending message first makes this post replace, rather than join, whatever was
     * queued.
     */
    private void postMessage(int message, int delay) {
        mHandler.removeCallbacksAndMessages(null);
        Message postMsg = Message.obtain();
        postMsg.what = message;
        mHandler.sendMessageDelayed(postMsg, delay);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public DeviceDate getPlayingDate() {
        return mPlayingDate;
    }

    public void setPlayingDate(DeviceDate playingDate) {
        mPlayingDate = playingDate;
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // Matched only while mCancelButton is non-null; after onPause nulls it, this branch cannot
        // match until inflateViews binds the button again.
        if (mCancelButton != null && viewID == mCancelButton.getId()) {
            clearActivity(true);
        } else if (mShotButton != null && viewID == mShotButton.getId()) {
            takeSnapShot();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed here and returns true without calling super; every other key is passed
        // to super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                clearActivity(true);
                break;

            default:
                result = false;
                break;
        }
        return result || super.onKeyDown(keyCode, event);
    }

    /**
     * Empties and drops the camera list; mCameras is null afterwards. The slide-out transition is
     * set only when the activity finishes.
     */
    private void clearActivity(boolean andFinishThisOne) {
        if (mCameras != null) {
            mCameras.clear();
        }
        mCameras = null;
        if (andFinishThisOne) {
            finish();
            overridePendingTransition(R.anim.fade_enter, R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        FlurryAgent.logEvent("Record_Swipe");
        // mCurrentIndex still holds the page being left, because CHANGE_STATE updates it later, so
        // this stops the old camera's playback. Without an adapter, the camera comes from
        // mCameras.
        if (position != mCurrentIndex) {
            mIsStreamLoaded = false;
            Camera currentCamera;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                currentCamera = ((PlayBackFragment) mAdapter.getItem(mCurrentIndex)).getCamera();
            } else {
                // With no adapter yet, the camera is looked up in mCameras.
                currentCamera = mCameras.get(mCurrentIndex);
            }

            if (currentCamera != null && currentCamera.getPlayBackToken() != null) {
                currentCamera.stopPlayBack();
            }
        }
        // Debounce: a quick series of swipes cancels the earlier CHANGE_STATE messages, and only
        // the last position is handled, 200 ms later.
        mHandler.removeCallbacksAndMessages(null);
        Message msg = Message.obtain();
        msg.what = CHANGE_STATE;
        msg.arg1 = position;
        mHandler.sendMessageDelayed(msg, 200);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fills the bar and stops the adapter's playback; setProgress here does not seek because
     * fromUser is false.
     */
    public void onPlayBackFinish() {
        if (mPlaybackSeekBar != null) {
            mPlaybackSeekBar.setProgress(100);
        }
        if (mAdapter != null) {
            mAdapter.stopPlayBack();
        }
    }

    /**
     * Only progress reported for the current page moves the bar; reports from other pages are
     * ignored.
     */
    public void onPlayBackSeek(int percent, int index) {
        if (mCurrentIndex == index && mPlaybackSeekBar != null) {
            mPlaybackSeekBar.setProgress(percent);
        }
    }

    /**
     * A playing fragment is paused before the capture. Any exception is logged and swallowed. The
     * activity is passed as both the context and the SnapshotListener, so completion arrives at
     * onSnapshotDone.
     */
    private void takeSnapShot() {
        FlurryAgent.logEvent("Record_Snapshot");
        if (mAdapter != null) {
            PlayBackFragment pbFragment = (PlayBackFragment) mAdapter.getItem(mCurrentIndex);
            if (pbFragment != null && pbFragment.getCamera() != null) {
                try {
                    if (!pbFragment.isInPause()) {
                        pbFragment.playPause();
                    }
                    pbFragment.getCamera().takeSnapshot(this, this);
                } catch (Exception e) {
                    DebugUtils.loge("trololo", "Exception snapshot : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Flips the flag and fades the header, the footer and the snapshot button. Visibility is set
     * only when the animation ends, so a fade-out is seen before the views disappear. Every
     * fragment is told the new state; this loop expects mAdapter to be set.
     */
    public void showOrHideControls() {
        mControlsHidden = !mControlsHidden;

        Animation animation = AnimationUtils.loadAnimation(this, mControlsHidden ? R.anim.fade_out : R.anim.fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mBottomView != null) {
                    mBottomView.setVisibility(mControlsHidden ? View.GONE : View.VISIBLE);
                }
                if (mHeaderLayout != null) {
                    mHeaderLayout.setVisibility(mControlsHidden ? View.GONE : View.VISIBLE);
                }
                // The snapshot button is toggled only on API levels above 10, matching where
                // inflateViews keeps it visible.
                if (mShotButton != null && CctvApp.mCurrentapiVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mShotButton.setVisibility(mControlsHidden ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (mBottomView != null) mBottomView.startAnimation(animation);
        if (mHeaderLayout != null) mHeaderLayout.startAnimation(animation);
        if (mShotButton != null && CctvApp.mCurrentapiVersion > Build.VERSION_CODES.GINGERBREAD_MR1) mShotButton.startAnimation(animation);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            PlayBackFragment f = (PlayBackFragment) mAdapter.getItem(i);
            if (f != null) {
                f.showOrHideControls(mControlsHidden);
            }
        }
    }

    @Override
    public void onSnapshotDone(final String filename) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(PlaybackActivity.this, SnapshotActivity.class);
                intent.putExtra(SnapshotActivity.SNAPSHOT_MULTIPLE_KEY, false);
                intent.putExtra(SnapshotActivity.SNAPSHOT_FILENAME_KEY, filename);
                // flashAnimation receives an intent for SnapshotActivity with the
                // multiple-snapshot flag false and the saved file name.
                CctvUtils.flashAnimation(PlaybackActivity.this, (ViewGroup) findViewById(R.id.rootView), intent);
            }
        });
    }
}
