/*
 * Shows the saved board items as pages of camera slots in a swipeable pager, with a viewing mode
 * and an edit mode, and routes to camera, records, snapshot, add-stream and information screens.
 * doStuffInBackground loads equipment and builds mPageBoard from the database, and startConnection
 * later posts INIT_COMPLETE, which wraps that map in a BoardFragmentAdapter and selects the saved
 * page. Page changes go through delayed CHANGE_STATE messages on mHandler, and network broadcasts
 * go through delayed messages on mNetworkHandler. Many actions restart the activity from its own
 * intent, carrying a 1-based board position in AddActivity.sPosition so that onCreate can
 * recompute which page to open.
 */
package com.bradano.cctv.bt.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.abstractions.RoboFragmentActivity;
import com.bradano.cctv.bt.activities.adapters.AddStreamListAdapter;
import com.bradano.cctv.bt.activities.adapters.BoardFragmentAdapter;
import com.bradano.cctv.bt.activities.dialogs.AddFormDialog;
import com.bradano.cctv.bt.activities.fragments.BoardFragment;
import com.bradano.cctv.bt.activities.interfaces.SnapshotListener;
import com.bradano.cctv.bt.analytics.ApplicationAnalytics;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.ui.CirclePageIndicator;
import com.bradano.cctv.bt.ui.CustomSwipeableViewPager;
import com.bradano.cctv.bt.utils.Appirater;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

public class BoardActivity extends RoboFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AddFormDialog.AddFormDialogListener, SnapshotListener {

	private final static int NORMAL_MODE = 0;
	private final static int EDIT_MODE = 1;

	/**
	 * Default SharedPreferences key that checkHelp sets once the overall help screen has been
	 * launched from the board.
	 */
	private static final String OVERALL_HELP_SHOWN_KEY = "Preferences:OverallHelpShown";

	/**
	 * Message codes for mNetworkHandler; they share values with the mHandler codes below, which is
	 * fine because each handler reads only its own messages.
	 */
	private final  int NETWORK_RESET = 0;
	private final  int NETWORK_FAILED = 1;

	private final int INIT_COMPLETE = 0;
	private final int CHANGE_STATE = 1;

	private boolean mEditModeEnabled = false;
	/**
	 * Maps a compacted page index to that page's slots, each slot index mapping to a BoardItem or
	 * to null for an empty slot; every page built by createEmptyPageContent holds a key for each
	 * slot.
	 */
	private SparseArray<SparseArray<BoardItem>> mPageBoard;
	private ViewFlipper mHeaderViewFlipper;
	private ViewFlipper mFooterViewFlipper;
	/**
	 * BoardItems queued in edit mode; they are only removed from the board when the valid button
	 * is pressed or when an add starts from edit mode.
	 */
	private ArrayList<BoardItem> mItemsToRemove;
	private BoardFragmentAdapter mAdapter;
	private CustomSwipeableViewPager mPager;
	private CirclePageIndicator mIndicator;
	private ImageButton mEdit;
	private ImageButton mInfo;
	private Button mReturn;
	private Button mValid;
	private ImageButton mSnap;
	private ImageButton mRecords;
	/**
	 * Zero-based index of the page on screen; it is written back into relaunch intents as that
	 * page's first 1-based position.
	 */
	private int mCurrentPageIndex = 0;
	/**
	 * Collects one entry per slot of the current page during a snapshot run, with null standing
	 * for a slot that produced no file.
	 */
	private ArrayList<String> mFilenames;
	/**
	 * Set in onStop and read in onStart, so coming back after a stop relaunches the activity
	 * instead of reusing stale views.
	 */
	private boolean mIsStopped;
	private PopupWindow mPopupWindow;
	/**
	 * Network interface last reported through a broadcast; NETWORK_RESET compares it with the new
	 * interface to decide whether open connections must be dropped.
	 */
	private NetworkUtils.INTERFACES mCurrentNetworkInterface = NetworkUtils.INTERFACES.NONE;
	private Handler mNetworkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the ordinal of the interface that NetworkUtils reported when the
			// broadcast arrived.
			final int postParam = msg.arg1;
			switch (msg.what) {
			case (NETWORK_RESET): {
				// Connections are cleared only when the interface changed, or always on mobile; a
				// reset on the same wifi interface keeps them.
				if (mCurrentNetworkInterface.ordinal() != postParam
						|| postParam == NetworkUtils.INTERFACES.MOBILE.ordinal()) {
					clearNetworkConnection();
				}
				mCurrentNetworkInterface = NetworkUtils.INTERFACES
						.getFromOrdinal(postParam);

				DebugUtils.logd("NETWORK", "NETWORK RESET ------>");
				DebugUtils.logd("NETWORK", "NETWORK RESET --");
				// The current page shows the no-signal view while the relaunch below takes place.
				mAdapter.forceState(mCurrentPageIndex, BoardFragment.NO_SIGNAL_VIEW_ID);
				DebugUtils.logd("NETWORK", "NETWORK RESET <-");
				// The activity relaunches itself with no transition, keeping the current page
				// through the "AddActivity:sPosition" extra, the first position of the page.
				Intent intent = getIntent();
				overridePendingTransition(0, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra(AddActivity.sPosition, mCurrentPageIndex * CctvApp.MAX_ITEM_BY_PAGE + 1);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
				break;
			}
			case (NETWORK_FAILED): {
				clearNetworkConnection();
				mCurrentNetworkInterface = NetworkUtils.INTERFACES
						.getFromOrdinal(postParam);
				break;
			}
			default:
				break;
			}
		}

	};
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case (INIT_COMPLETE): {
				// The views are null between onPause and the next inflateViews, in which case the
				// message does nothing.
				if (mPager != null && mIndicator != null) {
					try {
						mAdapter = new BoardFragmentAdapter(
								getSupportFragmentManager(), mPageBoard);
						mPager.setAdapter(mAdapter);
						// Clamps the saved page to the pages that exist, for example page 3 with
						// two pages becomes page 1, while never going below 0.
						while (mCurrentPageIndex > 0
								&& mCurrentPageIndex >= mPageBoard.size()) {
							mCurrentPageIndex--;
						}
						mIndicator.setViewPager(mPager);
						mPager.setCurrentItem(mCurrentPageIndex);
						// Called directly so that the CHANGE_STATE step runs for the first page
						// shown, whatever the pager reports.
						onPageSelected(mCurrentPageIndex);
						checkHelp();
					} catch (IllegalStateException e) { 

					}
				}
				break;
			}

			case (CHANGE_STATE): {
				if (mAdapter != null) {
					Log.d("CCTV2", "change state");
					// The page being left is forced back to the empty view unless edit mode is on,
					// and only when the page actually changed.
					if (msg.arg1 != mCurrentPageIndex && !mEditModeEnabled) {
						mAdapter.forceState(mCurrentPageIndex, BoardFragment.EMPTY_VIEW_ID);
					}
					// arg1 holds the page index posted by onPageSelected.
					mCurrentPageIndex = msg.arg1;
					mAdapter.updateCurrentStep(mCurrentPageIndex,
							mEditModeEnabled);
				}
				break;
			}
			default:
				break;
			}

		}

	};
	private BroadcastReceiver NetworkChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before INIT_COMPLETE has built the adapter are ignored.
			if (intent == null || intent.getExtras() == null || mAdapter == null)
				return;

			final boolean hasNetworkEnabled = intent.getBooleanExtra(
					NetworkUtils.NETWORK_STATUS_KEY, false);
			// Dropping any pending network message makes a burst of broadcasts within 200 ms
			// collapse into the last one.
			mNetworkHandler.removeCallbacksAndMessages(null);
			if (hasNetworkEnabled) {
				final Message postMsg = Message.obtain();
				postMsg.what = NETWORK_RESET;
				postMsg.arg1 = NetworkUtils
						.getCurrentInterface(context).ordinal();
				mNetworkHandler.sendMessageDelayed(postMsg, 200);
			} else {
				final Message postMsg = Message.obtain();
				postMsg.what = NETWORK_FAILED;
				postMsg.arg1 = NetworkUtils
						.getCurrentInterface(context).ordinal();
				mNetworkHandler.sendMessageDelayed(postMsg, 200);
			}
		}
	};


	/**
	 * Shows the no-signal view on the current page and disconnects the DAHUA devices; it needs
	 * mAdapter to be set, which both callers rely on.
	 */
	private void clearNetworkConnection() {
		DebugUtils.logd("NETWORK", "NETWORK FAILED ->");
		mAdapter.forceState(mCurrentPageIndex, BoardFragment.NO_SIGNAL_VIEW_ID);
		DebugUtils.logd("NETWORK", "NETWORK FAILED --");
		CctvUtils.disconnectEquipments(Device.Type.DAHUA);
		DebugUtils.logd("NETWORK", "NETWORK FAILED <-");

	}

	/**
	 * Header slide-in: starts one parent height above its place (Y from -1.0 to 0) and accelerates
	 * into view.
	 */
	private Animation inFromUpHeaderAnimation(final int duration) {

		final Animation inAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inAnimation.setDuration(duration);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		return inAnimation;

	}

	/**
	 * Header slide-out: moves from its place to one parent height above it.
	 */
	private Animation outToUpHeaderAnimation(final int duration) {

		final Animation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f);
		outAnimation.setDuration(duration);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		return outAnimation;

	}

	/**
	 * Footer slide-out: moves from its place to one parent height below it.
	 */
	private Animation outToDownFooterAnimation(final int duration) {

		final Animation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f);
		outAnimation.setDuration(duration);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		return outAnimation;

	}

	/**
	 * Footer slide-in: starts one parent height below its place and moves up into view.
	 */
	private Animation inFromDownFooterAnimation(final int duration) {

		final Animation inAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inAnimation.setDuration(duration);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		return inAnimation;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board);
		// Tablets are held in landscape and every other device in portrait.
		setRequestedOrientation(CctvUtils.isTablet(BoardActivity.this) ?
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Appirater.appLaunched(this);
		final Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey(AddActivity.sPosition)) {
				// Turns the 1-based position into a page index; with 4 items per page, positions 5
				// to 8 give page 1 (8 is a multiple, so it becomes 7, and 7/4 is 1). A position of
				// 0 becomes -1, and -1/4 gives page 0 through Java integer division.
				final int itemIndex = b.getInt(AddActivity.sPosition, 0);
				int tempPosition = itemIndex;
				if (itemIndex % CctvApp.MAX_ITEM_BY_PAGE == 0) {
					tempPosition -= 1;
				}
				mCurrentPageIndex = (int) Math
						.floor(tempPosition / CctvApp.MAX_ITEM_BY_PAGE);
			}

			// On tablets the help flow can ask for the add-device dialog straight away, aimed at
			// the first position.
			if (CctvUtils.isTablet(BoardActivity.this)
					&& b.containsKey(HelpActivity.HELP_ADD_DEVICE)
					&& b.getBoolean(HelpActivity.HELP_ADD_DEVICE)) {
				startAddEquipmentDialog(1);
			}
		}
		inflateViews();
		mIsStopped = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* Analytics */
		FlurryAgent.endTimedEvent("Display_Board_Live_Time");

		// Pending INIT_COMPLETE and CHANGE_STATE messages, and network messages, are dropped so
		// they cannot touch the views and adapter released below; the next resume reconnects.
		mHandler.removeCallbacksAndMessages(null);
		mNetworkHandler.removeCallbacksAndMessages(null);

		// Detaching listeners and nulling the view fields lets inflateViews find them again and
		// rebind them on resume.
		if (mEdit != null) {
			mEdit.setOnClickListener(null);
		}
		if (mInfo != null) {
			mInfo.setOnClickListener(null);
		}
		if (mReturn != null) {
			mReturn.setOnClickListener(null);
		}
		if (mRecords != null) {
			mRecords.setOnClickListener(null);
		}
		if (mSnap != null) {
			mSnap.setOnClickListener(null);
		}
		if (mValid != null) {
			mValid.setOnClickListener(null);
		}
		mFooterViewFlipper = null;
		mHeaderViewFlipper = null;
		mReturn = null;
		mValid = null;
		mEdit = null;
		mInfo = null;
		mRecords = null;
		mSnap = null;

		if (mPager == null) {
			mPager = (CustomSwipeableViewPager) findViewById(R.id.pager);
			mPager.setSwipeEnabled(true);
			mPager.setOffscreenPageLimit(1);
		}

		if (mIndicator == null) {
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setOnPageChangeListener(this);
		}

		// The adapter is cleared on a separate thread, and the page map is emptied so that the
		// next background load rebuilds it.
		clearAdapter();
		if (mPageBoard != null) {
			mPageBoard.clear();
		}
		mPageBoard = null;

		mIndicator = null;
		mPager = null;
		// Pairs with the registration in onResume; each pause must follow a resume that registered
		// the receiver.
		unregisterReceiver(NetworkChangedReceiver);

		isResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		CctvUtils.stopAnalyticsIfNeeded(this);
		mIsStopped = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		CctvUtils.startAnalyticsIfNeeded(this);
		// Restarting from the same intent after a stop rebuilds the board, and the extra keeps the
		// page that was on screen.
		if (mIsStopped) {
			mHandler.removeCallbacksAndMessages(null);
			Intent intent = getIntent();
			intent.putExtra(AddActivity.sPosition, mCurrentPageIndex
					* CctvApp.MAX_ITEM_BY_PAGE + 1);
			finish();
			startActivity(intent);
		}
		mIsStopped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* Analytics */
		FlurryAgent.logEvent("Display_Board_Live_Time", true);

		// Finds the views that onPause released before the network receiver is registered again.
		inflateViews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NetworkUtils.NETWORK_ACTION_KEY);
		registerReceiver(NetworkChangedReceiver, intentFilter);

		isResumed = true;
		ApplicationAnalytics.getInstance().track("dashboard");
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void doStuffInBackground() {
		super.doStuffInBackground();

		CctvUtils.startMappingIfNeeded(getApplicationContext());

		try {
			if (isFinishing())
				return;

			// The shared equipment list is loaded from the database only when it is missing or
			// empty.
			if (CctvApp.sEquipmentList == null
					|| CctvApp.sEquipmentList.size() == 0) {
				CctvApp.sEquipmentList = Model.fetchAll(Equipment.class);
			}

			initPageBoard();
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds mPageBoard from the stored BoardItems. The highest ZPOSITION fixes how many pages
	 * are scanned, and each page is queried for the positions in [start, start +
	 * MAX_ITEM_BY_PAGE). Only pages that hold at least one item are stored, under consecutive
	 * indices, so items saved only on pages 0 and 2 give keys 0 and 1. With no items at all the
	 * board gets a single empty page.
	 */
	void initPageBoard() {
		if (mPageBoard != null) {
			mPageBoard.clear();
		} else {
			mPageBoard = new SparseArray<SparseArray<BoardItem>>();
		}

		// The "-" prefix orders the query by descending position, so the one row returned holds
		// the largest position.
		BoardItem lastBoardItem = Model.fetchSingle(ModelQuery.select().from(BoardItem.class)
						.orderBy("-BoardItem.ZPOSITION").limit(1).getQuery(),
				BoardItem.class);
		if (lastBoardItem != null) {
			int itemPosition = lastBoardItem.getmPosition();
			int tempPosition = itemPosition;
			if (itemPosition % CctvApp.MAX_ITEM_BY_PAGE == 0) {
				tempPosition -= 1;
			}
			final int lastPage = (int) Math
					.floor(tempPosition / CctvApp.MAX_ITEM_BY_PAGE);
			int pageIndex = 0;
			for (int i = 0; i <= lastPage; i++) {
				SparseArray<BoardItem> items = createEmptyPageContent();
				final int pageStartPosition = (i * CctvApp.MAX_ITEM_BY_PAGE) + 1;
				List<BoardItem> boardItems = Model.fetchQuery(
						ModelQuery.select()
								.from(BoardItem.class)
								.where(C.and(C.geq("ZPOSITION", pageStartPosition),
										C.lt("ZPOSITION", CctvApp.MAX_ITEM_BY_PAGE + pageStartPosition))).orderBy("BoardItem.ZPOSITION").getQuery(), BoardItem.class);

				if (boardItems != null && !boardItems.isEmpty()) {

					for (BoardItem boardItem : boardItems) {

						itemPosition = boardItem.getmPosition();
						// Slot index within the page: with 4 per page, position 5 goes to slot 0
						// and position 8 to slot 3.
						int tempIndex = itemPosition % CctvApp.MAX_ITEM_BY_PAGE;
						if (tempIndex == 0) {
							tempIndex = CctvApp.MAX_ITEM_BY_PAGE - 1;
						} else {
							tempIndex -= 1;
						}
						Log.d("CCTV2", "add item to instantiated view at " + i
								+ " " + tempIndex + " "
								+ boardItem.getmPosition());
						items.put(tempIndex, boardItem);
					}
					mPageBoard.put(pageIndex, items);
					pageIndex += 1;
				}
			}
		} else {
			addEmptyPageAtPosition(0);
		}
		// When the saved page is one past the last page built, for example after trailing pages
		// became empty, it moves back to the last page.
		if (mCurrentPageIndex == mPageBoard.size()) {
			mCurrentPageIndex -= 1;
		}
	}

	/**
	 * Looks up each view only while its field is null, so calling it again after onPause re-binds
	 * what the pause released. Edit, records and snap get their click listener later, in
	 * startConnection.
	 */
	private void inflateViews() {
		if (mHeaderViewFlipper == null) {
			mHeaderViewFlipper = (ViewFlipper) findViewById(R.id.board_flipper);
			mHeaderViewFlipper.setInAnimation(inFromUpHeaderAnimation(1000));
			mHeaderViewFlipper.setOutAnimation(outToUpHeaderAnimation(400));
		}

		if (mFooterViewFlipper == null) {
			mFooterViewFlipper = (ViewFlipper) findViewById(R.id.footer_flipper);
			mFooterViewFlipper.setInAnimation(inFromDownFooterAnimation(1000));
			mFooterViewFlipper.setOutAnimation(outToDownFooterAnimation(400));
		}

		if (mEdit == null) {
			mEdit = (ImageButton) findViewById(R.id.edit);
		}

		if (mInfo == null) {
			mInfo = (ImageButton) findViewById(R.id.info);
			mInfo.setOnClickListener(this);
		}

		if (mValid == null) {
			mValid = (Button) findViewById(R.id.valid);
			mValid.setOnClickListener(this);
		}

		if (mReturn == null) {
			mReturn = (Button) findViewById(R.id.back);
			mReturn.setOnClickListener(this);
		}

		if (mRecords == null) {
			mRecords = (ImageButton) findViewById(R.id.record);
		}

		if (mSnap == null) {
			mSnap = (ImageButton) findViewById(R.id.snap);
		}

		if (mPager == null) {
			mPager = (CustomSwipeableViewPager) findViewById(R.id.pager);
			// Swiping starts disabled; it is enabled in edit mode or through setPagerSwipeEnabled.
			mPager.setSwipeEnabled(false);
			mPager.setOffscreenPageLimit(0);
		}

		if (mIndicator == null) {
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setOnPageChangeListener(this);
		}
	}

	/**
	 * A page with every slot key present and set to null, so that keyAt iteration visits all slots
	 * and a null value marks an empty one.
	 */
	private SparseArray<BoardItem> createEmptyPageContent() {
		SparseArray<BoardItem> items = new SparseArray<BoardItem>(
				CctvApp.MAX_ITEM_BY_PAGE);
		for (int cnt = 0; cnt < CctvApp.MAX_ITEM_BY_PAGE; cnt += 1) {
			items.put(cnt, null);
		}
		return items;
	}

	private void addEmptyPageAtPosition(final int pageIndex) {
		// Requests at or beyond MAX_PAGE_NUMBER are ignored, which caps the number of pages.
		if (pageIndex < CctvApp.MAX_PAGE_NUMBER) {
			mPageBoard.put(pageIndex, createEmptyPageContent());
			// The indicator refresh is posted to the UI thread because this also runs from
			// initPageBoard in the background.
			BoardActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mIndicator != null) {
						mIndicator.notifyDataSetChanged();
					}
				}
			});
		}
	}

	private void removeEmptyPageAtPosition(final int pageIndex,
			boolean notifyDataSetChanged) {
		// Removing a key leaves a gap in the page keys; updatePages passes false and the
		// relaunches after it rebuild compact keys.
		mPageBoard.remove(pageIndex);
		if (notifyDataSetChanged) {
			BoardActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mIndicator != null) {
						mIndicator.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Clears every pending mHandler message, including a CHANGE_STATE, before sending the new one
	 * after the delay.
	 */
	private void postMessage(final int message, final int delay) {
		mHandler.removeCallbacksAndMessages(null);
		final Message postMsg = Message.obtain();
		postMsg.what = message;
		mHandler.sendMessageDelayed(postMsg, delay);
	}

	public void startFullscreenActivity(List<Integer> boardItemsIndex,
			int position) {

		final Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("BoardItemPageIndex", (Serializable) boardItemsIndex);
		// Absolute 1-based board position of the tapped slot, for example slot 2 on page 1 with 4
		// per page gives 2 + 1 + 4 = 7; CameraActivity also gets the slot index itself.
		final int boardItemPosition = position + 1 + (CctvApp.MAX_ITEM_BY_PAGE * mCurrentPageIndex);
		intent.putExtra(CameraActivity.sPosition, position);
		intent.putExtra(AddActivity.sPosition, boardItemPosition);
		startActivity(intent);
		andFinishThisOne();
	}

	private void startRecordsActivity() {
		// Gathers the ids of the filled slots on the current page; with no filled slot nothing
		// starts.
		List<Integer> boardItemsIndex = new ArrayList<Integer>();
		SparseArray<BoardItem> items = mPageBoard.get(mCurrentPageIndex);
		boolean hasOne = false;
		if (items != null && items.size() > 0) {
			final int itemsSize = items.size();
			for (int itemIdx = 0; itemIdx < itemsSize; itemIdx++) {
				final int key = items.keyAt(itemIdx);
				BoardItem item = items.get(key);
				if (item != null) {
					hasOne = true;
					boardItemsIndex.add(item.getmId());
				}
			}
		}
		if (hasOne) {

			final Intent intent = new Intent(this, SequencesActivity.class);
			intent.putExtra("BoardItemPageIndex", (Serializable) boardItemsIndex);
			intent.putExtra(CameraActivity.sPosition, 0);
			intent.putExtra("actIdx", 0);
			intent.putExtra(AddActivity.sPosition, mCurrentPageIndex * CctvApp.MAX_ITEM_BY_PAGE + 1);
			startActivity(intent);
			andFinishThisOne();
		}
	}

	private void clearAdapter() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.clear();
				}
				mAdapter = null;
			}
		}).start();

	}

	private void startSnapshotActivity() {
		FlurryAgent.logEvent("Board_Snapshots");

		// The list is reset on each run because onSnapshotDone counts its entries to know when
		// every slot has answered.
		if (mFilenames == null) {
			mFilenames = new ArrayList<String>();
		} else {
			mFilenames.clear();
		}

		SparseArray<BoardItem> items = mPageBoard.get(mCurrentPageIndex);
		final int pageBoardItemsSize = items.size();
		for (int pageBoardItemsIdx = 0; pageBoardItemsIdx < pageBoardItemsSize; pageBoardItemsIdx++) {
			final int key = items.keyAt(pageBoardItemsIdx);
			BoardItem item = items.get(key);
			// Each slot gives exactly one onSnapshotDone call, either later from takeSnapshot or
			// at once with null for a slot without a camera.
			if (item != null && item.getmCamera() != null) {
				item.getmCamera().takeSnapshot(BoardActivity.this,
						BoardActivity.this);
			} else {
				onSnapshotDone(null);
			}
		}

	}

	public void startAddEquipementActivity(final int page, final int position) {
		Log.d("CCTV2", "startAddEquipementActivity " + position
				+ " given the real position " + page);
		// Items queued for removal are removed first, so their slots are free before the add flow
		// opens.
		if (mEditModeEnabled && mItemsToRemove != null
				&& mItemsToRemove.size() > 0) {
			for (BoardItem item : mItemsToRemove) {
				removeBoardItem(item);
			}
			mItemsToRemove.clear();
		}
		// Absolute 1-based position of the target slot, using the larger of the given page and the
		// current page.
		final int boardItemPosition = position + 1
				+ (CctvApp.MAX_ITEM_BY_PAGE * Math.max(page, mCurrentPageIndex));
		// Tablets pick or add a camera in a popup over the board, and other devices open
		// AddStreamActivity instead.
		if (CctvUtils.isTablet(this)) {

			LayoutInflater layoutInflater = getLayoutInflater();
			View popupView = layoutInflater.inflate(R.layout.addstream, null);
			mPopupWindow = new PopupWindow(
					popupView,
					getResources().getDimensionPixelSize(
							R.dimen.board_add_stream_popup_width),
					getResources().getDimensionPixelSize(
							R.dimen.board_add_stream_popup_height), true);

			mPopupWindow.setOutsideTouchable(true);
			// A background drawable is set alongside setOutsideTouchable so that touches outside
			// the popup close it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			final List<Camera> cameras = Model.fetchAll(Camera.class);
			final AddStreamListAdapter camerasAdapter = new AddStreamListAdapter(
					this, cameras);

			Button back = (Button) popupView.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mPopupWindow.dismiss();
				}
			});

			Button addEquipment = (Button) popupView
					.findViewById(R.id.add_equipment);
			addEquipment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startAddEquipmentDialog(boardItemPosition);
				}
			});

			TextView camListTitle = (TextView) popupView
					.findViewById(R.id.cam_list_title);
			camListTitle.setText(getString(R.string.AddStreamCamerasRegistered)
					.toUpperCase());
			camListTitle.setVisibility(cameras.isEmpty() ? View.GONE
					: View.VISIBLE);

			ListView listView = (ListView) popupView.findViewById(R.id.cam_list);
			listView.setAdapter(camerasAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
										int cameraIndex, long id) {
					Log.d("CCTV2", "create new item called");
					// First position of the target page, for example position 7 with 4 per page
					// gives (6/4)*4+1 = 5.
					final int pageStartPosition = (((boardItemPosition-1) / CctvApp.MAX_ITEM_BY_PAGE) * CctvApp.MAX_ITEM_BY_PAGE) + 1;
					List<BoardItem> boardItems = Model.fetchQuery(
							ModelQuery.select()
									.from(BoardItem.class)
									.where(C.and(C.geq("ZPOSITION", pageStartPosition),
										C.lt("ZPOSITION", CctvApp.MAX_ITEM_BY_PAGE + pageStartPosition)))
									.getQuery(),
							BoardItem.class);

					// The same camera may appear only once per page, so a match on the target page
					// shows an error dialog instead of adding it.
					boolean found = false;
					Camera camera = cameras.get(cameraIndex);
					for (BoardItem item : boardItems) {
						if (camera.equals(item.getmCamera())) {
							found = true;
							break;
						}
					}

					if (found) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								BoardActivity.this);
						alertDialog.setTitle(getString(R.string.AddFormPopupErrorTitle));
						alertDialog
								.setMessage(getString(R.string.AddFormPopupErrorButtonMessage));
						alertDialog.setPositiveButton(
								getString(R.string.AddFormPopupErrorButtonOK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.cancel();
									}
								});
						alertDialog.show();
					} else {
						// The new item is stored at the target position, and onEquipmentAdded then
						// relaunches the board on that page.
						final BoardItem item = new BoardItem(boardItemPosition, camera);
						Log.d("CCTV2", "create new item " + boardItemPosition);
						item.insert();
						setResult(RESULT_OK);

						mPopupWindow.dismiss();
						onEquipmentAdded(boardItemPosition);
					}
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					final Camera camera = cameras.get(position);
					CharSequence[] items = {BoardActivity.this.getString(R.string.Delete)};
					AlertDialog deleteDialog = new AlertDialog.Builder(BoardActivity.this)
							.setTitle(camera.getmName())
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									List<Camera> equipmentCameras = null;
									switch (which) {
										// Delete this camera, detaching it from its board items
										case 0: {
											// Every board item that shows this camera keeps its
											// slot but loses its camera before the camera row is
											// deleted.
											final List<BoardItem> boardItems = Model.fetchQuery(ModelQuery.select().from(BoardItem.class).where(C.eq("ZCAMERA", camera.getmId())).getQuery(), BoardItem.class);
											if (boardItems != null) {
												for (BoardItem boardItem : boardItems) {

													boardItem.setmCamera(null);
													boardItem.update();

												}
											}

											camera.delete();

											final Equipment equipment = camera.getmEquipment();
											if (equipment != null) {
												// The equipment is deleted as well once no camera
												// row refers to it any more.
												equipmentCameras = Model.fetchQuery(ModelQuery.select()
														.from(Camera.class)
														.where(C.eq("ZEQUIPMENT", equipment.getmId()))
														.getQuery(), Camera.class);
											}
											if (equipment != null && (equipmentCameras == null || equipmentCameras.size() == 0)) {
												equipment.delete();
											}

											cameras.remove(camera);
											camerasAdapter.notifyDataSetChanged();
											// Close this dialog
											dialog.dismiss();
											// Relaunches the board on the current page so that the
											// slots stop showing the deleted camera.
											Intent intent = BoardActivity.this.getIntent();
											overridePendingTransition(0, 0);
											intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											intent.putExtra(AddActivity.sPosition, mCurrentPageIndex * CctvApp.MAX_ITEM_BY_PAGE + 1);
											finish();
											overridePendingTransition(0, 0);
											startActivity(intent);
											break;
										}
									}
								}
							}).create();
					deleteDialog.show();
					return true;
				}
			});

			// showing the popup in the screen corner matching the slot position
			switch (position) {
				case 0:
					mPopupWindow.showAtLocation(mPager, Gravity.BOTTOM
									| Gravity.LEFT, getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_left_right_margin),
							getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_top_bottom_margin));
					break;
				case 1:
					mPopupWindow.showAtLocation(mPager, Gravity.BOTTOM
									| Gravity.RIGHT, getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_left_right_margin),
							getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_top_bottom_margin));
					break;
				case 2:
					mPopupWindow.showAtLocation(mPager, Gravity.TOP | Gravity.LEFT,
							getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_left_right_margin),
							getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_top_bottom_margin));
					break;
				case 3:
					mPopupWindow.showAtLocation(mPager, Gravity.TOP
									| Gravity.RIGHT, getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_left_right_margin),
							getResources()
									.getDimensionPixelSize(
											R.dimen.board_add_popup_top_bottom_margin));
					break;
				// Slot values other than 0 to 3 leave the popup built but not shown.
				default:
					break;
			}
		} else {
			if (mAdapter != null) {
				mAdapter.clear();
			}
			final Intent intent = new Intent(this, AddStreamActivity.class);
			intent.putExtra(AddActivity.sPosition, boardItemPosition);
			startActivity(intent);
			andFinishThisOne();
		}
	}

	private void startAddEquipmentDialog(int position) {
		// Clears the help flag on this activity's own intent, so later relaunches through
		// getIntent do not open the dialog again.
		getIntent().putExtra(HelpActivity.HELP_ADD_DEVICE, false);
		Intent intent = new Intent(this, AddActivity.class);
		intent.putExtra(AddActivity.sPosition, position);
		AddFormDialog dialog = new AddFormDialog(intent, BoardActivity.this);
		dialog.show(getSupportFragmentManager(), "AddFormDialogTag");
	}

	private void startInformationsActivity() {
		if (mAdapter != null) {
			mAdapter.clear();
		}
		Intent intent = new Intent(this, InformationsActivity.class);
		startActivity(intent);
		andFinishThisOne();
	}

	/**
	 * On the first board display, opens the overall help screen and finishes the board, then
	 * records in preferences that the help was shown so this happens once.
	 */
	private void checkHelp() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean boardHelpShown = prefs.getBoolean(OVERALL_HELP_SHOWN_KEY,
				false);

		if (!boardHelpShown) {
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra(HelpActivity.HELP_OVERALL, true);
			intent.putExtra(HelpActivity.HELP_FROM_BOARD, true);
			startActivity(intent);
			andFinishThisOne();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(OVERALL_HELP_SHOWN_KEY, true);
			editor.commit();
		}
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		boolean iReturn;

		switch (iKeyCode) {

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				// Leaving with back or home disconnects every equipment, not only the DAHUA
				// devices.
				CctvUtils.disconnectEquipments();
				andFinishThisOne();
				iReturn = true;
				break;
			default:
				iReturn = super.onKeyDown(iKeyCode, event);
				break;
		}
		return iReturn;
	}

	/**
	 * Computes the item's page and slot from its stored position the same way initPageBoard does.
	 * The item is first saved with position -1. Then, if that page and slot exist in mPageBoard,
	 * the slot is set to null, and the row fetched again by Z_PK is marked -1 and deleted. An item
	 * whose page or slot is missing from the map keeps its row with position -1.
	 */
	private void removeBoardItem(BoardItem item) {
		if (item != null) {
			int tempPosition = item.getmPosition();
			if (item.getmPosition() % CctvApp.MAX_ITEM_BY_PAGE == 0) {
				tempPosition -= 1;
			}
			final int pageIndex = (int) (Math.floor(tempPosition
					/ CctvApp.MAX_ITEM_BY_PAGE));
			int tempIndex = item.getmPosition() % CctvApp.MAX_ITEM_BY_PAGE;
			if (tempIndex == 0) {
				tempIndex = CctvApp.MAX_ITEM_BY_PAGE - 1;
			} else {
				tempIndex -= 1;
			}
			item.setmPosition(-1);
			item.update();

			if (mPageBoard != null && mPageBoard.indexOfKey(pageIndex) >= 0) {
				SparseArray<BoardItem> pageItems = mPageBoard.get(pageIndex);
				if (pageItems != null && pageItems.indexOfKey(tempIndex) >= 0) {
					pageItems.put(tempIndex, null);

					BoardItem itemToRemove = Model.fetchSingle(ModelQuery.select()
									.from(BoardItem.class)
									.where(C.eq("Z_PK", item.getmId())).getQuery(),
							BoardItem.class);
					if (itemToRemove != null) {
						itemToRemove.setmPosition(-1);
						itemToRemove.update();
						itemToRemove.delete();
					}
				}
			}
		}
	}

	/**
	 * Queues an item for removal; nothing changes in the database until the valid button or an add
	 * from edit mode processes the queue.
	 */
	public void boardItemToBeRemove(final BoardItem item) {
		if (mItemsToRemove == null) {
			mItemsToRemove = new ArrayList<BoardItem>();
		}
		mItemsToRemove.add(item);
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			int viewID = view.getId();

			// Clicks that arrive after onPause has released the flippers are ignored.
			if (mHeaderViewFlipper == null || mFooterViewFlipper == null) {
				return;
			}

			if (viewID == mEdit.getId()) {
				switchMode(true);
			} else if (viewID == mReturn.getId()) {
				// Back discards the queued removals and drops the last page, which is the empty
				// page that switchMode added on entering edit mode.
				if (mItemsToRemove != null) {
					mItemsToRemove.clear();
				}
				removeEmptyPageAtPosition(mPageBoard.size() - 1, true);
				switchMode(false);
			} else if (viewID == mInfo.getId()) {
				startInformationsActivity();
			} else if (viewID == mRecords.getId()) {
				startRecordsActivity();
			} else if (viewID == mSnap.getId()) {
				startSnapshotActivity();
			} else if (viewID == mValid.getId()) {
				// Valid applies the queued removals, compacts the pages and leaves edit mode; when
				// something was removed it relaunches the board on the same page, clamped to the
				// last page that is left.
				boolean removedItem = false;
				Log.d("CCTV", "remivedItem = false");
				if (mItemsToRemove != null && mItemsToRemove.size() > 0) {
					removedItem = true;

					for (BoardItem item : mItemsToRemove) {
						Log.d("CCTV", "removeBoardItem item (1) " + item.getmId() + " " + item.getmPosition());
						removeBoardItem(item);
						Log.d("CCTV", "removeBoardItem item (2) " + item.getmId() + " " + item.getmPosition());
					}
					mItemsToRemove.clear();
				}
				int page = mCurrentPageIndex;

				updatePages();

				switchMode(false);

				if (removedItem) {
					Log.d("CCTV", "callback started");
					mHandler.removeCallbacksAndMessages(null);
					if (page >= mPageBoard.size()) {
						page = mPageBoard.size() - 1;
					}
					Intent intent = getIntent();
					overridePendingTransition(0, 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra(AddActivity.sPosition, CctvApp.MAX_ITEM_BY_PAGE * page + 1);
					finish();
					overridePendingTransition(0, 0);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Returns the live queue itself, which is null until an item has been queued.
	 */
	public List<BoardItem> getRemovableItems() {
		return mItemsToRemove;
	}

	/**
	 * Walks the pages in key order, and for each non-empty page moves its items back by
	 * MAX_ITEM_BY_PAGE positions for every empty page found before it, saving each item. For
	 * example, with page 0 empty and an item at position 6 on page 1 (4 per page), the item moves
	 * to position 2. Empty pages are then removed. A single empty page is kept when nothing is
	 * left, and a current page that no longer exists falls back to page 0.
	 */
	private void updatePages() {
		List<Integer> boardPagesListToRemove = new ArrayList<Integer>();
		final int pageBoardSize = mPageBoard.size();
		for (int pageBoardIndex = 0; pageBoardIndex < pageBoardSize; pageBoardIndex++) {
			final int pageIdx = mPageBoard.keyAt(pageBoardIndex);
			SparseArray<BoardItem> page = mPageBoard.get(pageIdx);
			boolean pageIsEmpty = true;
			if (page != null) {
				int pageRemove = 0;
				for (Integer idx : boardPagesListToRemove) {
					if (idx < pageIdx) {
						pageRemove += 1;
					}
				}

				// shift item positions back over the empty pages found before this one
				final int pageSize = page.size();
				for (int pageItemIdx = 0; pageItemIdx < pageSize; pageItemIdx++) {
					final int key = page.keyAt(pageItemIdx);
					BoardItem item = page.get(key);
					if (item != null) {
						pageIsEmpty = false;
						final int tempPosition = item.getmPosition() - (CctvApp.MAX_ITEM_BY_PAGE * pageRemove);
						item.setmPosition(tempPosition);
						item.update();
					}
				}
			}
			if (pageIsEmpty) {
				boardPagesListToRemove.add(pageIdx);
			}
		}
		for (Integer idx : boardPagesListToRemove) {
			removeEmptyPageAtPosition(idx, false);
		}
		if (mPageBoard.size() == 0) {
			addEmptyPageAtPosition(0);
		}
		// reset current Page
		if (mPageBoard.indexOfKey(mCurrentPageIndex) < 0) {
			mCurrentPageIndex = 0;
		}
	}

	/**
	 * Edit mode enables swiping, shows the second child of the header and footer flippers and adds
	 * an empty page at the end for new items. Normal mode shows the first children again; swiping
	 * is turned off on the next onPageSelected.
	 */
	private void switchMode(final boolean forEditMode) {
		if (forEditMode) {
			if (mPager != null) {
				mPager.setSwipeEnabled(true);
			}
			mHeaderViewFlipper.setDisplayedChild(1);
			mHeaderViewFlipper.clearDisappearingChildren();
			mFooterViewFlipper.setDisplayedChild(1);
			mFooterViewFlipper.clearDisappearingChildren();
			addEmptyPageAtPosition(mPageBoard.size());
		} else {
			mHeaderViewFlipper.setDisplayedChild(0);
			mHeaderViewFlipper.clearDisappearingChildren();
			mFooterViewFlipper.setDisplayedChild(0);
			mFooterViewFlipper.clearDisappearingChildren();
		}
		mEditModeEnabled = forEditMode;
		mIndicator.notifyDataSetChanged();
		if (mIndicator != null) {
			mIndicator.setEditable(mEditModeEnabled);
		}
		if (mAdapter != null) {
			// Lets the adapter redraw the current page for the new mode.
			mAdapter.updateCurrentStep(mCurrentPageIndex, mEditModeEnabled);
		}
	}

	/**
	 * Applies the swipe setting 300 ms later from a Timer thread; a null pager by then leaves it
	 * unchanged.
	 */
	public void setPagerSwipeEnabled(final boolean enable) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mPager != null) {
					mPager.setSwipeEnabled(enable);
				}
			}
		}, 300);

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(final int position) {

		/* Analytics */
		FlurryAgent.logEvent("Board_Swipe");

		// Outside edit mode each page change locks swiping again until setPagerSwipeEnabled allows
		// it.
		if (mPager != null && !mEditModeEnabled) {
			mPager.setSwipeEnabled(false);
		}

		if (mIndicator != null) {
			mIndicator.notifyDataSetChanged();
		}
		// Debounces quick page changes: only the last selection within 500 ms reaches
		// CHANGE_STATE.
		mHandler.removeCallbacksAndMessages(null);
		final Message msg = Message.obtain();
		msg.what = CHANGE_STATE;
		msg.arg1 = position;
		mHandler.sendMessageDelayed(msg, 500);

	}

	/**
	 * Divides the stored 1-based position by the page size with integer division, for example
	 * position 5 with 4 per page gives 1.
	 */
	public int getPageFromPosition(BoardItem item) {
		return item.getmPosition() / CctvApp.MAX_ITEM_BY_PAGE;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void startConnection() {
		// Edit, records and snap only respond once this hook has run; INIT_COMPLETE then follows
		// after 500 ms.
		if (mEdit != null) {
			mEdit.setOnClickListener(this);
		}
		if (mRecords != null) {
			mRecords.setOnClickListener(this);
		}
		if (mSnap != null) {
			mSnap.setOnClickListener(this);
		}
		postMessage(INIT_COMPLETE, 500);
	}

	@Override
	public void onEquipmentAdded(int position) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		mHandler.removeCallbacksAndMessages(null);
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(AddActivity.sPosition, position);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void onSnapshotDone(String filename) {
		// Counts one answer per slot; once MAX_ITEM_BY_PAGE answers are in, the run is complete.
		mFilenames.add(filename);
		if (mFilenames.size() == CctvApp.MAX_ITEM_BY_PAGE) {

			// Nulls from empty or failed slots are dropped, and the remaining names are sorted
			// before they are handed on.
			mFilenames.removeAll(Collections.<String>singleton(null));
			Collections.sort(mFilenames);
			// Posted to the UI thread because the flash animation touches views and snapshot
			// callbacks may arrive on other threads.
			BoardActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CctvUtils.flashAnimation(BoardActivity.this,
							(ViewGroup) findViewById(R.id.rootView), null);

					Intent intent = new Intent(BoardActivity.this,
							SnapshotActivity.class);
					intent.putExtra(SnapshotActivity.SNAPSHOT_MULTIPLE_KEY, true);
					intent.putStringArrayListExtra(
							SnapshotActivity.SNAPSHOT_FILENAME_LIST_KEY, mFilenames);
					BoardActivity.this.startActivity(intent);
					BoardActivity.this.andFinishThisOne();
				}
			});
		}
	}
}
