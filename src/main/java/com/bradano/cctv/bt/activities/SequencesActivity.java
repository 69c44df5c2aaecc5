/*
 * Shows a camera's recordings one day at a time. A swipeable pager holds one SequenceListFragment
 * per day page for the selected camera, with the previous and next day as button labels, a
 * calendar to jump to a day and a popup to switch camera. onResume rebuilds the camera list from
 * board item ids in the launching intent, and onPostResume sets the date range and looks up the
 * widgets, so both must have run before any click or page event is handled. Swipes and camera
 * changes go through a Timer whose task hops back to the UI thread to reload the current page.
 * Tapping a day with several sequences opens a sub-list; picking one, or tapping a day with fewer,
 * rewrites the stored Sequence rows and starts PlaybackActivity.
 */
package com.bradano.cctv.bt.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.adapters.SubSequencesListAdapter;
import com.bradano.cctv.bt.activities.dialogs.CalendarDialog;
import com.bradano.cctv.bt.activities.fragments.SequenceListFragment;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.ui.CustomSwipeableViewPager;
import com.bradano.cctv.bt.utils.CctvUtils;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

/**
 * Acts as its own listener for button clicks, the calendar dialog's cancel and dismiss, and pager
 * page changes; these callbacks share the date, page and camera index fields below.
 */
public class SequencesActivity extends FragmentActivity
        implements View.OnClickListener,
        DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener,
        ViewPager.OnPageChangeListener {
    /**
     * Initial value of mCurrentCameraIndex before onResume reads the selected position from the
     * intent.
     */
    public static final int DEFAULT_CAMERA_INDEX = 0;
    /**
     * Page counts: 31 one-day pages on phones and 11 on tablets, where one page step is three days
     * (see the coefficient of 3 in getItem and onPageSelected). MAX_PAGE_MOBILE is also the day
     * offset in every date computation, on tablets too.
     */
    private int  MAX_PAGE_MOBILE = 31;
    private int MAX_PAGE_TABLET = 11;
    /**
     * Set in onCreate to one of the two counts above; it is both the pager's page count and its
     * offscreen limit.
     */
    private int MAX_PAGE;
    // widgets
    private ProgressBar mSublistLoader;
    private ViewFlipper mFlipper;
    private Button mBack;
    private ImageButton mCal;
    private Button mCamList;
    private Button mToday;
    /**
     * Index into mCameras of the camera whose recordings are shown; onResume reads it from the
     * intent and onPause writes it back.
     */
    private int mCurrentCameraIndex = DEFAULT_CAMERA_INDEX;
    private Button mPrev;
    private Button mCancel;
    private Button mNext;
    private TextView mSubDate;
    private CustomSwipeableViewPager mSequencePager;
    // adapters
    private SequenceAdapter mSequenceAdapter;
    private SubSequencesListAdapter mSubAdapter;

    // fragments
    private LinkedHashMap<Integer, SequenceListFragment> mFragmentList;
    // others
    private List<Camera> mCameras;
    private PopupWindow mPopupWindow;
    /**
     * Midnight of the day shown on the current page; onPageSelected moves it, and the calendar
     * dialog opens on it.
     */
    private Calendar mCurrentDate;
    /**
     * Selected pager page; onCreate starts it at the last page, the one showing today.
     */
    private int mCurrentIndex;
    /**
     * Start of tomorrow, set once in onPostResume; every page date and every calendar distance is
     * counted back from it.
     */
    private Calendar mStartedDate;
    private Timer mRefreshTimer;
    private TimerTask mRefreshTimerTask; // timers & tasks
    /**
     * Taken from the intent's AddActivity position and handed back to BoardActivity by
     * closeActivity.
     */
    private int mFirstIndex;
    private CalendarDialog mCalendarDialog;
    /**
     * Read from the intent's actIdx extra, defaulting to 1; only 0 makes closeActivity start
     * BoardActivity before finishing.
     */
    private int mFromActIdx;

    /**
     * Maps a camera to its device type through the vendor UID of its equipment's device; a null
     * camera gives UNDEFINED. The chain is read without null checks, so the equipment and device
     * must be set.
     */
    public static Device.Type getDeviceType(Camera currentCamera) {
        if(currentCamera == null) return Device.Type.UNDEFINED;

        return Device.Type.getTypeForVendorUID(
                currentCamera.getmEquipment().getmDevice().getmVendorUID()
        );
    }


    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.fade_out_after_delay);
        // The ORM mapping is started here, ahead of the Model queries that onResume runs.
        CctvUtils.startMappingIfNeeded(getApplicationContext());

        setContentView(R.layout.sequences);
        // force de l'orientation
        setRequestedOrientation(CctvUtils.isTablet(this) ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // MAX_PAGE must be set before the pager is built in onPostResume.
        MAX_PAGE = CctvUtils.isTablet(this) ? MAX_PAGE_TABLET : MAX_PAGE_MOBILE;
        mCurrentIndex = MAX_PAGE-1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //we get the Bundle because we need the boardItems cameras
        Bundle pBundle = getIntent().getExtras();
        // The camera list is rebuilt from the database on every resume. Board items that are
        // missing, or that have no camera, are skipped, and the selected position follows.
        if (pBundle != null) {
            // The camera list is only rebuilt when the intent carries the board item id list;
            // without it mCameras is left as it was.
            if (pBundle.containsKey("BoardItemPageIndex")) {
                // onPause writes the selection back under this same key, so a later resume keeps
                // the camera chosen last.
                this.mCurrentCameraIndex = pBundle.getInt(CameraActivity.sPosition, 0);
                this.mFromActIdx = pBundle.getInt("actIdx", 1);


                ArrayList<Integer> boardItemsCameraIdentifiers = (ArrayList<Integer>) pBundle.getSerializable("BoardItemPageIndex");
                if (pBundle.containsKey(AddActivity.sPosition))
                    this.mFirstIndex = pBundle.getInt(AddActivity.sPosition, 0);

                //we init mCameras so we can populate the camera list
                this.mCameras = new ArrayList<Camera>(CctvApp.MAX_ITEM_BY_PAGE);
                // listIdx is the next free slot in mCameras; kept collects, in the same order, the
                // ids that produced a camera.
                int listIdx = 0;
                ArrayList<Integer> kept = new ArrayList<Integer>();


                for (int id : boardItemsCameraIdentifiers) {
                    Camera camera;

                    //getting the board item
                    final BoardItem boardItem = Model.fetchSingle(
                            ModelQuery
                                    .select()
                                    .from(BoardItem.class)
                                    .where(
                                            C.eq("Z_PK", id)
                                    )
                                    .getQuery(),
                            BoardItem.class
                    );

                    // Only items with a camera are kept. Each camera is re-initialised with its
                    // equipment id and device type before it is stored.
                    if (boardItem != null && boardItem.getmCamera() != null) {
                        camera = boardItem.getmCamera();
                        Device.Type deviceType=  getDeviceType(camera);
                        this.mCameras.add(listIdx++, CctvUtils.sInitCameraWithEquipmentId(camera,camera.getmEquipment().getmId(),deviceType));
                        kept.add(id);
                    } else if (boardItemsCameraIdentifiers.indexOf(id) < pBundle.getInt(CameraActivity.sPosition, 0)) {
                        // A skipped item before the selected one moves the selection down with the list.
                        this.mCurrentCameraIndex--;
                    }
                }
                // The skipped items leave the intent too, so the index onPause writes back matches it.
                getIntent().putExtra("BoardItemPageIndex", kept);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CctvUtils.startAnalyticsIfNeeded(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CctvUtils.stopAnalyticsIfNeeded(this);
    }

    /**
     * Cancels the pending task and then the Timer and its thread; both fields are nulled, so a
     * repeated call does nothing.
     */
    private void clearRefreshTask() {
        if (this.mRefreshTimerTask != null) {
            this.mRefreshTimerTask.cancel();
            this.mRefreshTimerTask = null;
        }

        if (this.mRefreshTimer != null) {
            this.mRefreshTimer.cancel();
            this.mRefreshTimer.purge();
            this.mRefreshTimer = null;
        }
    }

    /**
     * Each call replaces the previous schedule, so a burst of calls within the delay runs only the
     * last task. A new Timer is created every time because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private void scheduleRefreshTask(long pDelay, boolean pForceRefresh) {
        this.clearRefreshTask();

        this.mRefreshTimer = new Timer();
        this.mRefreshTimerTask = new RefreshTimerTask(pForceRefresh);
        this.mRefreshTimer.schedule(this.mRefreshTimerTask, pDelay);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        //setting the calendar
        if (this.mStartedDate == null) {
            // Today's date with the time set to 00:00:00, then moved one day ahead. Example: a
            // resume at 15:20 on the 9th gives the 10th at midnight. Because it is set only while
            // null, the range stays fixed across later resumes.
            this.mStartedDate = new GregorianCalendar();
            this.mStartedDate.set(mStartedDate.get(Calendar.YEAR), mStartedDate.get(Calendar.MONTH), mStartedDate.get(Calendar.DATE), 0, 0, 0);
            this.mStartedDate.add(Calendar.DATE, 1);
        }
        if (this.mCurrentDate == null) {
            // One day before mStartedDate, that is today, the day of the last page.
            this.mCurrentDate = new GregorianCalendar();
            this.mCurrentDate.set(mStartedDate.get(Calendar.YEAR), mStartedDate.get(Calendar.MONTH), mStartedDate.get(Calendar.DATE), 0, 0, 0);
            this.mCurrentDate.add(Calendar.DATE, -1);
        }

        Log.d("PARSE", "mStartDate is [" + mStartedDate.get(Calendar.DAY_OF_MONTH) + "][" + mStartedDate.get(Calendar.MONTH) + "][" + mStartedDate.get(Calendar.YEAR) + "]");
        Log.d("PARSE", "mCurrentDate is [" + mCurrentDate.get(Calendar.DAY_OF_MONTH) + "][" + mCurrentDate.get(Calendar.MONTH) + "][" + mCurrentDate.get(Calendar.YEAR) + "]");

        //the cameras
        if (this.mCamList == null) {
            this.mCamList = (Button) findViewById(R.id.cam_list);
            // mCameras must have been filled by onResume, with mCurrentCameraIndex inside its
            // range.
            this.mCamList.setText(this.mCameras.get(this.mCurrentCameraIndex).getmName());

            this.mCamList.setOnClickListener(this);
            if (CctvUtils.isTablet(this)) {
                // On tablets the camera button takes 0.3 of the row's weight and the separator
                // takes 0.7.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mCamList.getLayoutParams();
                params.weight = (float) .3;
                this.mCamList.setLayoutParams(params);

                View separator = findViewById(R.id.separator);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) separator.getLayoutParams();
                params2.weight = (float) .7;
                separator.setLayoutParams(params2);

            }
        }

        //the day list
        if (this.mSequencePager == null) {
            this.mSequencePager = (CustomSwipeableViewPager) findViewById(R.id.sequences_pager);
            mSequencePager.setSwipeEnabled(true);
            // With the offscreen limit equal to the page count, every page's fragment stays
            // attached once created.
            mSequencePager.setOffscreenPageLimit(MAX_PAGE);
            this.mSequenceAdapter = new SequenceAdapter(this, getSupportFragmentManager());
            this.mSequencePager.setAdapter(mSequenceAdapter);
            this.mSequencePager.setOnPageChangeListener(this);
        }

        if (mPrev == null) {
            this.mPrev = (Button) findViewById(R.id.prev);
            this.mPrev.setOnClickListener(this);
        }
        if (mSubDate == null) {
            this.mSubDate = (TextView) findViewById(R.id.date);
        }
        if (mCancel == null) {
            this.mCancel = (Button) findViewById(R.id.cancel);
            this.mCancel.setOnClickListener(this);
        }

        if (mNext == null) {
            this.mNext = (Button) findViewById(R.id.next);
            this.mNext.setOnClickListener(this);
        }

        if (mBack == null) {
            this.mBack = (Button) findViewById(R.id.back);
            this.mBack.setOnClickListener(this);
        }
        if (mCal == null) {
            this.mCal = (ImageButton) findViewById(R.id.cal);
            this.mCal.setOnClickListener(this);
        }

        if (mToday == null) {
            this.mToday = (Button) findViewById(R.id.auj);
            this.mToday.setOnClickListener(this);
        }
        if (mFlipper == null) {
            this.mFlipper = (ViewFlipper) findViewById(R.id.sequence_flipper);
            this.mFlipper.setDisplayedChild(0);
        }
        // Reselects the stored page on each resume; on the first run this is the last page.
        if (this.mSequencePager != null)
            this.mSequencePager.setCurrentItem(mCurrentIndex);
        if (this.mSublistLoader == null) this.mSublistLoader = (ProgressBar) findViewById(R.id.sublist_loader);
        // Hides the loader that a sub-sequence tap shows before playback starts.
        this.mSublistLoader.setVisibility(View.GONE);
    }


    /**
     * Handles a tap on a day's entry. More than one sequence opens the sub-list, while a list of
     * one or zero goes straight to playback at index 0. A null list does nothing.
     */
    public void onListItemClicked(int position, LinkedList<Sequence> pSequenceList, boolean isDahua) {
        if (pSequenceList != null)
            if (pSequenceList.size() > 1) goToSubSequencesListActivity(pSequenceList, position, isDahua);
            else goToPlayBack(pSequenceList, 0, this.mCurrentCameraIndex);
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // The Back key is consumed so that leaving goes through closeActivity and its animation;
        // other keys fall through to the default handling.
        boolean returnValue = true;

        switch (pEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                break;

            default:
                returnValue = false;
                break;
        }

        return returnValue || super.onKeyDown(pKeyCode, pEvent);
    }

    @Override
    public void onClick(View pView) {
        // Buttons are matched by view id, and each check is guarded in case onPostResume has not
        // looked that button up yet.
        int viewID = pView.getId();

        if (mBack != null && viewID == mBack.getId()) {
            closeActivity();
        } else if (mCal != null && (pView.getId() == mCal.getId())) {
            openCalendarModal();
        } else if (mToday != null && (pView.getId() == mToday.getId())) {
            // MAX_PAGE is one past the last index; ViewPager clamps it to the last page, which
            // shows today.
            this.mSequencePager.setCurrentItem(this.MAX_PAGE);
        } else if (mCamList != null && (pView.getId() == mCamList.getId())) {
            openCameraList();
        } else if (mPrev != null && (pView.getId() == mPrev.getId())) {
            // Goes back one page unless already on page 0; onPageSelected then shifts the date.
            if (this.mSequencePager != null && this.mCurrentIndex > 0)
                this.mSequencePager.setCurrentItem(mCurrentIndex - 1);
        } else if (mNext != null && (pView.getId() == mNext.getId())) {
            // The pager clamps an index past the last page, so on the last page this stays where
            // it is.
            if (this.mSequencePager != null && this.mCurrentIndex <= this.MAX_PAGE)
                this.mSequencePager.setCurrentItem(mCurrentIndex + 1);
        } else if (this.mCancel != null && (pView.getId() == mCancel.getId())) {
            // Child 0 holds the day pager and child 1 holds the phone sub-sequence list shown by
            // goToSubSequencesListActivity.
            if (this.mFlipper != null) this.mFlipper.setDisplayedChild(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the camera choice back to the intent for the next onResume, and stops the timer
        // so that no refresh runs while paused.
        getIntent().putExtra(CameraActivity.sPosition, mCurrentCameraIndex);
        clearRefreshTask();
    }

    private void closeActivity() {

        // Only an opening with actIdx 0 returns to the board, carrying its page index. In every
        // case the activity finishes with a slide-down animation.
        if (mFromActIdx == 0) {
            Intent intent = new Intent(this, BoardActivity.class);
            intent.putExtra(AddActivity.sPosition, mFirstIndex);
            startActivity(intent);
        }

        this.finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.slide_out_to_bottom);
    }

    private void openCalendarModal() {
        FlurryAgent.logEvent("Record_Calendar");
        // The dialog opens on the current page's date. Both listeners are set so that the picked
        // date is read in onDismiss.
        if (mCalendarDialog == null) {
            mCalendarDialog = new CalendarDialog(this, mCurrentDate);
            mCalendarDialog.setOnDismissListener(this);
            mCalendarDialog.setOnCancelListener(this);
        }
        mCalendarDialog.show();
    }

    private void setCalendarDate(Calendar pCalendar, int monthIncrementor, int dayIncrementor) {
        // pCalendar can be mCurrentDate itself, as in onPageSelected; the arguments of set are
        // read before any field is overwritten. Calendar is lenient, so a month past 11 rolls into
        // January of the next year. The day shift is added last.
        this.mCurrentDate.setTimeInMillis(pCalendar.getTimeInMillis());
        this.mCurrentDate.set(pCalendar.get(Calendar.YEAR), pCalendar.get(Calendar.MONTH) + monthIncrementor,
                pCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        this.mCurrentDate.add(Calendar.DAY_OF_YEAR, dayIncrementor);

        this.updateNavigationDate();
    }

    private void updateNavigationDate() {
        // The labels show the days on either side of mCurrentDate as day, short month and year. On
        // the 1st of a month the prev label shows the last day of the previous month, because add
        // rolls the month and the year.
        Calendar prevDate = new GregorianCalendar();
        prevDate.setTimeInMillis(this.mCurrentDate.getTimeInMillis());
        prevDate.set(Calendar.MONTH, prevDate.get(Calendar.MONTH));
        prevDate.add(Calendar.DAY_OF_YEAR, -1);

        Calendar nextDate = new GregorianCalendar();
        nextDate.setTimeInMillis(this.mCurrentDate.getTimeInMillis());
        nextDate.set(Calendar.MONTH, nextDate.get(Calendar.MONTH));
        nextDate.add(Calendar.DAY_OF_YEAR, 1);

        if (this.mPrev != null && this.mNext != null) {
            int prevMonth = prevDate.get(Calendar.MONTH);
            int nextMonth = nextDate.get(Calendar.MONTH);

            // Short month names come from the default locale, and the Calendar month (0 to 11)
            // indexes them directly.
            String prevMonthStr = new DateFormatSymbols().getShortMonths()[prevMonth];
            String nextMonthStr = new DateFormatSymbols().getShortMonths()[nextMonth];

            this.mPrev.setText(prevDate.get(Calendar.DAY_OF_MONTH) + " " + prevMonthStr + " " + prevDate.get(Calendar.YEAR));
            this.mNext.setText(nextDate.get(Calendar.DAY_OF_MONTH) + " " + nextMonthStr + " " + nextDate.get(Calendar.YEAR));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // On a cancel this runs before onDismiss, so onDismiss finds no dialog and leaves the page
        // unchanged.
        mCalendarDialog = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Applies the picked date by moving the pager; onPageSelected on the new page then updates
        // mCurrentDate and the labels. Only dates after mStartedDate minus 31 days and before
        // mStartedDate, which means up to today, move the pager.
        if (mCalendarDialog != null) {
            Calendar newCal = mCalendarDialog.getSavedDate();
            if (newCal.getTimeInMillis() < mStartedDate.getTimeInMillis()) {
                Calendar smallest = new GregorianCalendar();
                smallest.setTimeInMillis(mStartedDate.getTimeInMillis());
                smallest.add(Calendar.DATE, -MAX_PAGE_MOBILE);

                // The gap is counted in whole days, rounded so that a daylight-saving hour between
                // the two midnights is no day. A picked date 5 days before mStartedDate gives
                // distance 5.
                int distance = (int) Math.round((mStartedDate.getTimeInMillis() - newCal.getTimeInMillis()) / (24 * 3600 * 1000.0));
                if (newCal.getTime().after(smallest.getTime()) && newCal.getTime().before(mStartedDate.getTime())) {


                    if (this.mSequencePager != null) {
                        // The page is (31 - distance) divided by 3 on tablets and by 1 on phones.
                        // On a phone, distance 5 gives page 26, whose getItem date is 5 days
                        // before mStartedDate. On a tablet, distance 6 gives 25 / 3 = page 8 by
                        // integer division.
                        int idx = (MAX_PAGE_MOBILE - distance) / (CctvUtils.isTablet(this) ? 3 : 1);
                        this.mSequencePager.setCurrentItem(idx);
                    }
                }

            }
        }
        // Cleared on every dismissal, so the next opening builds a new dialog on the date of that
        // moment.
        mCalendarDialog = null;
    }

    //define all the needed paramaters for the popup
    private void openCameraList() {
        // Shows mCameras in a popup as wide as the camera button; the popup is focusable and
        // closes on a touch outside it.
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_preset, null);
        final PopupWindow camListPopup = new PopupWindow(popupView,mCamList.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        camListPopup.setOutsideTouchable(true);

        camListPopup.setBackgroundDrawable(new BitmapDrawable());

        //setting the background of the popup
        ((LinearLayout) popupView.findViewById(R.id.popup_root)).setBackgroundResource(R.drawable.pos_bg);

        //here it is, we set all the cameras in the list
        final ListView listView = (ListView) popupView.findViewById(R.id.positions);
        if (listView != null) {
            listView.setSelector(new StateListDrawable());
            //interestingly, we pass mCameras to the adapter
            ArrayAdapter<Camera> list = new ArrayAdapter<Camera>(this, R.layout.popup_text_preset, android.R.id.text1, mCameras);
            listView.setAdapter(list);
            // Scrolls the list to the camera in use.
            listView.setSelection(this.mCurrentCameraIndex);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    boolean hasChanged = false;
                    // Only a different camera triggers a refresh. After the popup closes, a forced
                    // refresh 500 ms later rebuilds the pager adapter so that the pages take the
                    // new camera.
                    if (SequencesActivity.this.mCurrentCameraIndex != pos) hasChanged = true;
                    Log.d("PARSE", "HAVING CLICK ON " + pos + " " + mCurrentCameraIndex);
                    SequencesActivity.this.mCurrentCameraIndex = pos;
                    if (mCamList != null) {
                        mCamList.setText(mCameras.get(mCurrentCameraIndex).getmName());
                    }
                    camListPopup.dismiss();
                    if (hasChanged) scheduleRefreshTask(500, true);
                }
            });
        }
        // Anchored at the bottom right of the window, with offsets from dimension resources.
        camListPopup.showAtLocation(this.mCamList, Gravity.BOTTOM | Gravity.RIGHT,
        		getResources().getDimensionPixelSize(R.dimen.popup_window_x), getResources().getDimensionPixelSize(R.dimen.popup_window_y));

    }

    private void goToSubSequencesListActivity(final LinkedList<Sequence> pSequenceList, final int pListPosition, boolean isDahua) {
        // The heading comes from the first sequence's start time, so the list must not be empty;
        // onListItemClicked calls this only for lists of more than one.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(pSequenceList.getFirst().getmStartAt());

        final int sDay = startDate.get(Calendar.DAY_OF_WEEK);
        final int sMonth = startDate.get(Calendar.MONTH);
        Log.d("PARSE", "having day " + sDay);
        // getShortWeekdays is indexed by DAY_OF_WEEK (1 for Sunday through 7) and getShortMonths
        // by MONTH (0 to 11), so both values index the arrays directly.
        final String day = new DateFormatSymbols().getShortWeekdays()[sDay];
        final String month = new DateFormatSymbols().getShortMonths()[sMonth];
        final int dayVal = startDate.get(Calendar.DATE);
        final int year = startDate.get(Calendar.YEAR);

        if (this.mSubDate != null) {
            this.mSubDate.setText(String.format("%s %d %s %d", day, dayVal, month, year));
        }

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> pAdapterView, View v, int pPosition, long pId) {
                if (pPosition <= pSequenceList.size()) {
                    // The loader stays visible until onPostResume hides it again. The tablet popup
                    // is closed before playback starts.
                    SequencesActivity.this.mSublistLoader.setVisibility(View.VISIBLE);
                    if (mPopupWindow != null) mPopupWindow.dismiss();
                    goToPlayBack(pSequenceList, pPosition, SequencesActivity.this.mCurrentCameraIndex);
                }

            }
        };

        // Tablets show the list in a popup; phones show it in the flipper's second child.
        if (CctvUtils.isTablet(this)) {

            LayoutInflater layoutInflater = getLayoutInflater();
            View popupView = layoutInflater.inflate(R.layout.subsequences_popup, null);

            // Size comes from dimension resources; the popup is focusable and closes on an outside
            // touch or its own Cancel button.
            this.mPopupWindow = new PopupWindow(popupView, this.getResources().getDimensionPixelSize(R.dimen.board_add_stream_popup_width),
                    this.getResources().getDimensionPixelSize(R.dimen.board_add_stream_popup_height), true);
            this.mPopupWindow.setOutsideTouchable(true);
            this.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            ListView list = (ListView) popupView.findViewById(R.id.subsequences_list);

            mSubAdapter = new SubSequencesListAdapter(this, R.layout.sequences_child_item, pSequenceList);
            list.setAdapter(mSubAdapter);
            list.setOnItemClickListener(itemClickListener);
            TextView dateView = (TextView) popupView.findViewById(R.id.date);
            dateView.setText(String.format("%s %d %s %d", day, dayVal, month, year));

            Button cancel = (Button) popupView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mPopupWindow.dismiss();
                }
            });
            // Counts the tapped day back from mStartedDate's day of month. When the months differ,
            // the length of the sequence's month is added so that the difference stays positive
            // across the month end. Example: mStartedDate on the 2nd and a sequence on the 30th of
            // a 31-day month give 33 - 30 = 3, remainder 0, so the popup opens at the right. A
            // start on the 10th and a sequence on the 8th give 2, so it opens at the left.
            int lStartday = mStartedDate.get(Calendar.DATE);
            if (startDate.get(Calendar.MONTH) != mStartedDate.get(Calendar.MONTH))
                lStartday = lStartday + startDate.getActualMaximum(Calendar.DATE);
            // place the popup next to the column of the tapped day
            switch ((lStartday - dayVal) % 3) {
                case 0:
                    this.mPopupWindow.showAtLocation(list, Gravity.CENTER_VERTICAL | Gravity.RIGHT, getResources().getDimensionPixelSize(R.dimen.subsequences_popup_left_right), 0);
                    break;
                case 1:
                    this.mPopupWindow.showAtLocation(list, Gravity.CENTER, 0, 0);
                    break;
                case 2:
                    this.mPopupWindow.showAtLocation(list, Gravity.CENTER_VERTICAL | Gravity.LEFT, getResources().getDimensionPixelSize(R.dimen.subsequences_popup_left_right), 0);
                    break;
                default:
                    break;
            }

        } else {
            // On phones the list lives in the flipper's second child; Cancel in onClick flips back
            // to the pager.
            ListView subSequenceListView = (ListView) findViewById(R.id.sequences_sublist);
            subSequenceListView.setOnItemClickListener(itemClickListener);
            this.mSubAdapter = new SubSequencesListAdapter(this, R.layout.sequences_child_item, pSequenceList);

            subSequenceListView.setAdapter(mSubAdapter);
            this.mFlipper.setDisplayedChild(1);

        }
    }

    private void goToPlayBack(LinkedList<Sequence> pSequenceList, int pPosition, int camIndex) {
// delete all the previous records
        final List<Sequence> dbSeq = Model.fetchAll(Sequence.class);
        if (dbSeq != null)
            for (Sequence seq : dbSeq)
                seq.delete();


        if (pSequenceList != null) {
            for (Sequence s : pSequenceList)
                s.insert();
        }

        // Ids follow the order of mCameras, so camPos indexes this list.
        List<Integer> camsId = new ArrayList<Integer>(CctvApp.MAX_ITEM_BY_PAGE);
        for (Camera cam : this.mCameras)
            camsId.add(cam.getmId());

        Intent intent = new Intent(this, PlaybackActivity.class);
        intent.putExtra("seqPos", pPosition);
        intent.putExtra("camPos", camIndex);
        intent.putExtra("cams", (Serializable) camsId);
        startActivity(intent);

    }


    /**
     * Runs on the Timer's own thread and posts all its work to the UI thread, because it touches
     * the pager and the fragments.
     */
    private class RefreshTimerTask extends TimerTask {
        private boolean mForceRefresh;

        public RefreshTimerTask(boolean pForceRefresh) {
            super();

            this.mForceRefresh = pForceRefresh;
        }

        @Override
        public void run() {
            SequencesActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("PARSE", "HAVING ON RUN " + mCurrentCameraIndex);
                    // A forced refresh, after a camera change, installs a new adapter. Because
                    // fragments are cached in mFragmentList, the new adapter returns the same
                    // fragments with setCurrentCamera applied. The listener and the current page
                    // are then set again on the pager.
                    if (RefreshTimerTask.this.mForceRefresh) {
                          SequencesActivity  .this.mSequenceAdapter = new SequenceAdapter(SequencesActivity.this, SequencesActivity.this.getSupportFragmentManager());
                        if (SequencesActivity  .this.mSequenceAdapter != null) SequencesActivity.this.mSequenceAdapter.refreshSequenceData(mCurrentIndex);
                        mSequencePager.setAdapter(SequencesActivity  .this.mSequenceAdapter);
                        SequencesActivity  .this.mSequencePager.setOnPageChangeListener(SequencesActivity.this);
                        SequencesActivity  .this.mSequencePager.setCurrentItem(mCurrentIndex);
                    }
                    // Both paths end here, reloading the current page's fragment with the selected
                    // camera.
                    if (SequencesActivity.this.mSequenceAdapter != null) SequencesActivity.this.mSequenceAdapter.refreshSequenceData(mCurrentIndex);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pPosition) {
        // Shifts mCurrentDate by the page difference times the days per page, then schedules a
        // data refresh one second later. Each swipe restarts that delay. Example on a tablet:
        // going from page 10 to page 9 gives -(10 - 9) * 3 = -3 days.
        FlurryAgent.logEvent("Records_List_Swipe");
        int coeff = CctvUtils.isTablet(this) ? 3 : 1;
        setCalendarDate(this.mCurrentDate, 0, mCurrentIndex < pPosition ? (pPosition - mCurrentIndex) * coeff : -(mCurrentIndex - pPosition) * coeff);
        // Updated only after the date shift, which needs the old index.
        this.mCurrentIndex = pPosition;
        scheduleRefreshTask(1000, false);
    }

    @Override
    public void onPageScrollStateChanged(int pState) {
    }

    /**
     * Pages are days counted back from mStartedDate. Fragments are kept in the activity's
     * mFragmentList, so getItem returns the same fragment for a page on every call.
     */
    public class SequenceAdapter extends FragmentPagerAdapter {
        private FragmentActivity mFragmentActivity;

        public SequenceAdapter(FragmentActivity activity, FragmentManager pFragmentManager) {
            super(pFragmentManager);

            mFragmentActivity = activity;
        }

        @Override
        public int getCount() {
            return SequencesActivity.this.MAX_PAGE;
        }

        /**
         * Gets or creates the page's fragment through getItem, points it at the selected camera
         * and reloads its data; an index of -1 is ignored.
         */
        public void refreshSequenceData(int pIndex) {
            if (pIndex != -1) {
                SequenceListFragment sequenceFragment = (SequenceListFragment) getItem(pIndex);

                if (sequenceFragment != null) {
                    sequenceFragment.setCurrentCamera(mCameras.get(mCurrentCameraIndex));
                    sequenceFragment.refreshSequencesData();
                }
            }
        }

        @Override
        public Fragment getItem(int pIndex) {
            Fragment fragment = null;
            // Returns null until onPostResume has set mStartedDate and onResume has filled
            // mCameras.
            if ((pIndex != -1) && (mStartedDate != null) && (mCameras != null)) {
                Log.d("PARSE", "HAVING GET ITEM TYPE " + getDeviceType(mCameras.get(mCurrentCameraIndex)));
                GregorianCalendar paramDay = new GregorianCalendar();
                paramDay.setTimeInMillis(mStartedDate.getTimeInMillis());
                // coeff * pIndex - MAX_PAGE_MOBILE days, with coeff 3 on tablets and 1 on phones.
                // With the -1 below and the day the fragment adds, the last page shows today.
                int increment = (CctvUtils.isTablet(SequencesActivity.this) ? 3 : 1) * pIndex - SequencesActivity.this.MAX_PAGE_MOBILE;
                // On a phone, page 26 gives 26 - 31 = -5, and the -1 below makes it 6 days before
                // mStartedDate. On a tablet, page 9 gives 27 - 31 = -4, then -5.
                paramDay.add(Calendar.DATE, increment);
                paramDay.add(Calendar.DATE, -1);

                if (mFragmentList == null) mFragmentList = new LinkedHashMap<Integer, SequenceListFragment>(
                        SequencesActivity.this.MAX_PAGE);
                // A fragment is created only for a page not cached yet. A cached fragment just
                // gets the current camera and keeps the date it was created with.
                if ((mCameras != null && mCurrentCameraIndex < mCameras.size())
                        && (!mFragmentList.containsKey(pIndex) || mFragmentList.get(pIndex) == null)
                        ) {

                    SequenceListFragment newFragment = new SequenceListFragment(mFragmentActivity, mCameras.get(mCurrentCameraIndex),
                            paramDay);

                    mFragmentList.put(pIndex, newFragment);
                } else {
                    mFragmentList.get(pIndex).setCurrentCamera(mCameras.get(mCurrentCameraIndex));

                }

                fragment = mFragmentList.get(pIndex);
            }
            return fragment;
        }
    }


}
