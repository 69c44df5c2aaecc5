/*
 * Full-screen, swipeable live view of a list of board camera identifiers, each page being a
 * fragment supplied by CameraFullscreenFragmentAdapter, with header buttons, snapshot, recordings,
 * settings and a pan/tilt/zoom (PTZ) panel that slides open and closed. The identifiers and start
 * index arrive as intent extras and survive recreation through the saved-instance bundle. After
 * each resume a delayed handler message rebuilds the adapter. Page selection then schedules a
 * second message that commits the current index, triggers the adapter's first stream step and
 * updates the title. Joystick, zoom and preset input become PTZ orders sent through the adapter
 * for the current index. Stream and snapshot callbacks are re-posted to the UI thread before they
 * touch fragments.
 */
package com.bradano.cctv.bt.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.abstractions.BaseActivity;
import com.bradano.cctv.bt.activities.adapters.CameraFullscreenFragmentAdapter;
import com.bradano.cctv.bt.activities.dialogs.CamSettingsDialog;
import com.bradano.cctv.bt.activities.fragments.CameraFullscreenFragment;
import com.bradano.cctv.bt.activities.interfaces.SnapshotListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.ui.CameraControllerAnimation;
import com.bradano.cctv.bt.ui.CirclePageIndicator;
import com.bradano.cctv.bt.ui.CustomSwipeableViewPager;
import com.bradano.cctv.bt.ui.JoystickView;
import com.bradano.cctv.bt.ui.SimpleGestureFilter;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.PTZOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**************
 * Activity that contain fragment with ability to swipe
 *
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener,
		JoystickView.OnJoystickMoveListener, ViewPager.OnPageChangeListener, StreamListener,
		SimpleGestureFilter.SimpleGestureListener, CameraControllerAnimation.PtzAnimationListener, SnapshotListener {

	// Tag and listeners keys
	private final String TAG = "CameraActivity";

	/**
	 * Handler message codes: INIT_COMPLETE rebuilds the pager adapter, CHANGE_STATE commits a
	 * newly selected page index carried in arg1.
	 */
	private final int INIT_COMPLETE = 0;
	private final int CHANGE_STATE = 1;
	private final int DEFAULT_CONTROLLER_DURATION = 1000;

	public static String OPEN_CONTROLLER = "CameraActivity:OpenController";

	// Position
	public static String sPosition = "DefaultPosition";
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to carry the PTZ panel
	 * state, current page and title across recreation.
	 */
	private static String sPtzStatus =  "PtzStatus";
	private static String sCurrentIndex = "CurrentIndex";
	private static String sCurrentTitle = "CurrentTitle";	
	
	//Booleans
	private boolean mIsOpen = false; 
	/**
	 * False until closePtzController has run once, which lets that first close run even though
	 * mIsOpen is already false.
	 */
	private boolean mIsInitialized = false;
	/**
	 * Tracks whether the preset popup is showing; set after showAtLocation and cleared only by the
	 * popup's dismiss listener.
	 */
	private boolean mPopupWindowDisplayed = false;
	/**
	 * Ensures the adapter's updateCurrentStep runs once per resume cycle; onPause resets it so the
	 * next CHANGE_STATE runs it again.
	 */
	private boolean mIsStreamLoaded = false;
	private boolean mControlsHidden = false;
	/**
	 * Set by any swipe gesture so that the touch which ended the swipe does not also toggle the
	 * controls; showOrHideControls clears it.
	 */
	private boolean mSwipe = false;
	/**
	 * True while a PTZ open or close animation runs, blocking new open/close calls and control
	 * toggling until onAnimationEnd clears it.
	 */
	private boolean mPtzIsOpening;

	//Components
	private ViewGroup mHeaderLayout;
	/**
	 * Preference flag recording that the camera help screen has been shown once, so checkHelp
	 * never launches it again.
	 */
	private static final String CAMERA_HELP_SHOWN_KEY = "Preferences:CameraHelpShown";

	// Objects
	private CustomSwipeableViewPager mGlViewPager;
	private CirclePageIndicator mIndicator;
	private SimpleGestureFilter mGestureDetector;

	// Header buttons & title
	private ImageButton mBoardButton;
	private ImageButton mSettingsButton;
	private ImageButton mRecordsButton;
	private ImageButton mShotButton;
	private ImageButton mHideButton;
	private TextView mTitle;

	// PTZ
	private RelativeLayout mBottomView;
	private LinearLayout mZoomLayout;
	private ImageButton mZoomInButton;
	private ImageButton mZoomOutButton;
	private View mBottomBackground;
	private JoystickView mPtzButton;
	private Button mPositionsButton;
	private PopupWindow mPopupWindow;	
	
	/**
	 * Board position received under AddActivity.sPosition, handed back to BoardActivity when this
	 * screen is left so the board reopens on the same spot.
	 */
	private int mFirstIndex;
	/**
	 * Identifiers of the cameras shown, one per pager page; the adapter is built from this list
	 * and it is forwarded to SequencesActivity.
	 */
	private List<Integer> mCameraBoardItemIdentifiers;

	// Handler
	private Handler mHandler;
	{
		// Created in an instance initializer on the thread constructing the activity, so its
		// messages are handled on the UI thread, where the views may be touched.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case INIT_COMPLETE:

					// The pager is nulled in onPause, so a message that arrives after that does
					// nothing.
					if (mGlViewPager != null && mIndicator != null) {

						// Clearing the previous adapter first means each resume starts from a
						// fresh adapter rather than reusing fragments from the last cycle.
						if (mAdapter != null) {
							mAdapter.clear();
						}

						// ADAPTER
						mAdapter = new CameraFullscreenFragmentAdapter(
								getSupportFragmentManager(),
								mCameraBoardItemIdentifiers);

						mGlViewPager.setAdapter(mAdapter);
						mIndicator.setViewPager(mGlViewPager);
						mGlViewPager.setCurrentItem(mCurrentIndex);	
						updateCameraTitle(mAdapter
								.getCurrentCameraTitle(mCurrentIndex));

						// Called by hand because setCurrentItem may not report a selection on a
						// freshly set adapter; this also applies the PTZ visibility of the first
						// camera and schedules CHANGE_STATE.
						onPageSelected(mCurrentIndex);
					}
					break;

				case CHANGE_STATE:
					// The index only becomes current here, 200 ms after the page was selected, so
					// PTZ orders and snapshots sent in between still target the previous page.
					mCurrentIndex = msg.arg1;

					if (mAdapter != null) {

						// Only the first CHANGE_STATE after a resume advances the adapter's step;
						// later page changes just refresh the title.
						if (!mIsStreamLoaded) {
							mAdapter.updateCurrentStep();
							mIsStreamLoaded = true;
						}
						updateCameraTitle(mAdapter
								.getCurrentCameraTitle(mCurrentIndex));
					}
					break;

				default:
					break;
				}
			}
		};
	}
	private int mCurrentIndex = 0;
	private CameraFullscreenFragmentAdapter mAdapter;

	// ************************************
	// Lifecycle
	// ************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Custom enter transition paired with the reverse animations used in clearActivity when
		// returning to the board.
		overridePendingTransition(R.anim.zoom_in, R.anim.fade_out_after_delay);
		
		CctvUtils.startMappingIfNeeded(getApplicationContext());

		setContentView(R.layout.camera_activity);

		//lock orientation for tablet
		if (CctvUtils.isTablet(this)) {
			// Tablets are kept in landscape, either way round, following the sensor.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		//Read the board item identifiers from the intent if not already set
		if (mCameraBoardItemIdentifiers == null) {
			
			Bundle extras = getIntent().getExtras();
			
			// Defaults to an empty list so the adapter and the size checks in goToSettings and
			// takeSnapShot never see null when the intent has no extras.
			mCameraBoardItemIdentifiers = new ArrayList<Integer>();
			if(extras!=null)
			{
				// The start page index is read only when the identifier list is present; otherwise
				// mCurrentIndex stays 0.
				if(extras.containsKey("BoardItemPageIndex")){
					// Cast cameraboard identifiers
					mCurrentIndex = extras.getInt(sPosition, 0);
					mCameraBoardItemIdentifiers = (List<Integer>) extras
							.getSerializable("BoardItemPageIndex");
				}
				
				// The board position is optional and keeps its default of 0 when absent.
				if(extras.containsKey(AddActivity.sPosition))
				{
					mFirstIndex = extras.getInt(AddActivity.sPosition, 0);
				}
				
			}
		}

		// Check if it is the first time the user opens the camera activity
		// If so display help
		checkHelp();

		
		//Initialize variables
		mControlsHidden = false;
		mSwipe = false;
		mPtzIsOpening = false;
		
		// Detect touched area
		mGestureDetector = new SimpleGestureFilter(this, this);		
	}

	@Override
	protected void inflateViews(){

		if(mTitle==null){
			mTitle = (TextView) findViewById(R.id.title);
		}

		// All views are looked up only while the pager is unset; each field is also checked on its
		// own so a listener is never attached twice.
		if (mGlViewPager == null) {
			// PAGER
			mGlViewPager = (CustomSwipeableViewPager) findViewById(R.id.glview_pager);
			mGlViewPager.setSwipeEnabled(true);
			// Keeps up to MAX_ITEM_BY_PAGE neighbouring pages alive so streams on nearby pages are
			// not torn down on every swipe.
			mGlViewPager.setOffscreenPageLimit(CctvApp.MAX_ITEM_BY_PAGE);

			// INDICATOR LINE
			// Bind the tabs to the ViewPager
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			// The indicator relays page changes to this activity's onPageSelected, so that drives
			// the title and PTZ updates rather than a listener on the pager itself.
			mIndicator.setSnap(true);
			mIndicator.setOnPageChangeListener(this);
			

			// Header Buttons
			if(mHeaderLayout == null){
				mHeaderLayout = (ViewGroup)findViewById(R.id.header);		
			}

			if(mBottomView ==null){
				mBottomView = (RelativeLayout)findViewById(R.id.bottom_view);
			}

			if(mBoardButton == null){
				mBoardButton = (ImageButton) findViewById(R.id.board);
				mBoardButton.setOnClickListener(this);
			}

			if(mSettingsButton == null){				
				mSettingsButton = (ImageButton) findViewById(R.id.settings);
				mSettingsButton.setOnClickListener(this);
			}  

			if(mZoomInButton == null){
				mZoomInButton = (ImageButton)findViewById(R.id.zoom_in);
				mZoomInButton.setOnClickListener(this);
			}

			if(mZoomOutButton == null){
				mZoomOutButton = (ImageButton)findViewById(R.id.zoom_out);
				mZoomOutButton.setOnClickListener(this);
			}

			if(mRecordsButton == null){
				mRecordsButton = (ImageButton) findViewById(R.id.records);
				mRecordsButton.setOnClickListener(this);
			}

			if(mShotButton == null){
				mShotButton = (ImageButton) findViewById(R.id.shot);
				mShotButton.setOnClickListener(this);
			}

			if(mHideButton == null){
				mHideButton = (ImageButton) findViewById(R.id.hide);
				mHideButton.setOnClickListener(this);
			}

			if(mPositionsButton ==null){
				mPositionsButton = (Button) findViewById(R.id.positions);
				mPositionsButton.setOnClickListener(this);
			}

			if(mPtzButton==null){
				mPtzButton = (JoystickView)findViewById(R.id.ptz);
				mPtzButton.setOnClickListener(this);
			}

			if(mZoomLayout==null){
				mZoomLayout =(LinearLayout)findViewById(R.id.zoom);
			}

			if(mBottomBackground == null){
				mBottomBackground = findViewById(R.id.bottom_bg);
			}
		}
	}
	
	@Override
	protected void onPostResume(){
		super.onPostResume();

		// On the first resume this forces the panel into its closed position; then INIT_COMPLETE
		// is posted 300 ms later, replacing any message already queued.
		if (!mIsOpen) {
			closePtzController(DEFAULT_CONTROLLER_DURATION);
		}

		//Post message Init Complete
		postMessage(INIT_COMPLETE, 300);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		FlurryAgent.endTimedEvent("Display_Fullscreen_Live_Time");		
		// Pending INIT_COMPLETE or CHANGE_STATE messages are dropped so they cannot rebuild the
		// pager after the activity has paused.
		mHandler.removeCallbacksAndMessages(null);
		if (mAdapter != null) {
			mAdapter.clear();
		}

		// The pager is nulled so onResume looks it up again and INIT_COMPLETE installs a new
		// adapter.
		mGlViewPager.removeAllViews();
		mGlViewPager = null;
		mIsStreamLoaded = false;		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Redraw joystick
		RelativeLayout.LayoutParams ptzLayoutParams= 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
		// Fresh layout params are built on every change so rules added for the previous
		// orientation, such as CENTER_HORIZONTAL, do not carry over.
		ptzLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.content_joystick_width);
		ptzLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.content_joystick_height);
	
		ptzLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Redraw button records
		RelativeLayout.LayoutParams recordsLayoutParams = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
		recordsLayoutParams.leftMargin =
				recordsLayoutParams.rightMargin = 
				getResources().getDimensionPixelSize(R.dimen.content_button_margin);
		
		recordsLayoutParams.addRule(RelativeLayout.ABOVE, mBottomBackground.getId());
		
		// Redraw zoom
		RelativeLayout.LayoutParams zoomLayoutParams =
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);				
		zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		zoomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Put margin to have a space between the border and the button
		zoomLayoutParams.rightMargin = 
				getResources().getDimensionPixelSize(R.dimen.content_button_margin);

		
		// Portrait centres the joystick and puts the records button bottom-right; landscape pins
		// the joystick right with a margin and moves records to the left.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			ptzLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			recordsLayoutParams.bottomMargin =  
					getResources().getDimensionPixelSize(R.dimen.content_button_margin);			
			recordsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			zoomLayoutParams.bottomMargin = 
					getResources().getDimensionPixelSize(R.dimen.content_button_zoom_layout_margin_bottom);
		}
		else{
			ptzLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ptzLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.content_joystick_margin_right);			
			recordsLayoutParams.bottomMargin=  
					getResources().getDimensionPixelSize(R.dimen.content_button_land_margin);					
			recordsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			zoomLayoutParams.bottomMargin = 
					getResources().getDimensionPixelSize(R.dimen.content_button_zoom_layout_land_margin_bottom);
		}

		mPtzButton.setLayoutParams(ptzLayoutParams);		
		mRecordsButton.setLayoutParams(recordsLayoutParams);		
		mZoomLayout.setLayoutParams(zoomLayoutParams);	
	} 

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("Display_Fullscreen_Live_Time", true);

		// Restores the pager that onPause nulled; its adapter is not set here but by the
		// INIT_COMPLETE message posted in onPostResume.
		if (mGlViewPager == null) {
			// PAGER
			mGlViewPager = (CustomSwipeableViewPager) findViewById(R.id.glview_pager);
			mGlViewPager.setSwipeEnabled(true);
			mGlViewPager.setOffscreenPageLimit(CctvApp.MAX_ITEM_BY_PAGE);
		}

		// INDICATOR LINE
		if (mIndicator == null) {

			// Bind the tabs to the ViewPager
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			// Only when the indicator is newly looked up is it bound again as the page-change
			// listener; it is not bound to the pager here.
			mIndicator.setOnPageChangeListener(this);
		}		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mFirstIndex goes under sPosition here, while onCreate reads the intent's sPosition as
		// the start page; onRestoreInstanceState reads it back into mFirstIndex.
		outState.putInt(sPosition, mFirstIndex);
		outState.putSerializable("BoardItemPageIndex", (Serializable) mCameraBoardItemIdentifiers);
		outState.putBoolean(sPtzStatus, mIsOpen);
		outState.putInt(sCurrentIndex, mCurrentIndex);
		if (mTitle != null && mTitle.getText() != null)
			outState.putString(sCurrentTitle, mTitle.getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so restored values replace the ones onCreate read from the
		// launch intent.
		if (savedInstanceState != null) {
			
			if (savedInstanceState.containsKey(sCurrentTitle)
					&& savedInstanceState.get(sCurrentTitle) != null){
				if(mTitle != null){
					mTitle.setText(savedInstanceState.getString(sCurrentTitle));
				}
			}
			
			if(savedInstanceState.containsKey(sCurrentIndex)){
				// The restored index is shown when the next INIT_COMPLETE calls setCurrentItem
				// with it.
				mCurrentIndex = savedInstanceState.getInt(sCurrentIndex, 0);
			}
			
			if(savedInstanceState.containsKey(sPtzStatus)){
				mIsOpen = savedInstanceState.getBoolean(sPtzStatus, false);
			}
			
			if(savedInstanceState.containsKey(sPosition)){
				mFirstIndex = savedInstanceState.getInt(sPosition, 0);
			}
			
			if(savedInstanceState.containsKey("BoardItemPageIndex")){
				mCameraBoardItemIdentifiers = (List<Integer>) savedInstanceState.getSerializable("BoardItemPageIndex");
			}
		}
	}

	private void postMessage(int message, int delay) {
		// Any pending message is cancelled first, so only the most recently posted message is ever
		// delivered.
		mHandler.removeCallbacksAndMessages(null);
		Message msg = Message.obtain();
		msg.what = message;
		mHandler.sendMessageDelayed(msg, delay);
	}

	@Override
	public void onClick(View v) {

		int viewID = v.getId();
		
		// Button ids are compared against the looked-up views; a view not yet found is skipped by
		// its null check.
		if (mBoardButton != null && viewID == mBoardButton.getId()) {
			clearActivity(true);
		}
		
		else if (mSettingsButton != null && viewID == mSettingsButton.getId()) {
			goToSettings();
		} 
		
		else if (mRecordsButton != null && viewID == mRecordsButton.getId()) {
			goToRecords();
		} 
		
		else if (mShotButton != null && viewID == mShotButton.getId()) {
			takeSnapShot();
		} 
		
		else if (mHideButton != null && viewID == mHideButton.getId()) {
			closePtzController(DEFAULT_CONTROLLER_DURATION);
		} 
		
		else if (mPositionsButton != null && viewID == mPositionsButton.getId()) {		
				showPresetWindow();			
		}
		
		else if (mZoomInButton != null && viewID == mZoomInButton.getId() && mAdapter != null) {			
			// Zoom orders use -1 as the third argument, while presets pass their 1-based number
			// there.
			mAdapter.sendPTZOrder(PTZOrder.ZOOM_ADD, mCurrentIndex, -1);
		}
		
		else if (mZoomOutButton != null && viewID == mZoomOutButton.getId()&& mAdapter != null) {		
			mAdapter.sendPTZOrder(PTZOrder.ZOOM_DEC, mCurrentIndex, -1);
		} 
		
		else if (mPtzButton != null && viewID == mPtzButton.getId()) {
			// Tapping the joystick only opens the panel; when controls are hidden or the panel is
			// already open the tap does nothing here.
			if(!mControlsHidden && !mIsOpen){
				openPtzController(DEFAULT_CONTROLLER_DURATION);
			}
		}
	}

	private void showPresetWindow() {
		// A second press on the positions button closes the popup; otherwise a new popup is built
		// each time.
		if(mPopupWindowDisplayed && mPopupWindow != null){
			mPopupWindow.dismiss();
		}
		else{
			LayoutInflater layoutInflater 
			= (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  
			View popupView = layoutInflater.inflate(R.layout.popup_preset, null);  
			mPopupWindow = new PopupWindow(
					popupView,
					getResources().getDimensionPixelSize(R.dimen.content_button_zoom_layout_margin_bottom), 
					ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			mPopupWindow.setOutsideTouchable(true);
			// With a background set and outside touch enabled, touching outside the popup
			// dismisses it, which resets mPopupWindowDisplayed through the listener below.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					mPopupWindowDisplayed = false;
				}
			});
			
			ListView posList = (ListView)popupView.findViewById(R.id.positions);

			if(posList != null){
				posList.setSelector(new StateListDrawable());
				// Always five preset rows, labelled with the localized position text and a number
				// from 1 to 5.
				int maxItems = 5;
				List<String> content = new ArrayList<String>(maxItems);

				for(int counter=1; counter<=maxItems; counter++){
					content.add(getString(R.string.CamFSPosition) + " "  + counter );				
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
						R.layout.popup_text_preset,
						android.R.id.text1, 
						content);

				posList.setAdapter(adapter);

				posList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(mAdapter != null){
							// Rows are 0-based but presets are numbered from 1: tapping the third
							// row (position 2) sends preset 3.
							mAdapter.sendPTZOrder(PTZOrder.PRESET, mCurrentIndex, position+1);
						}

						if(mPopupWindow != null){
							mPopupWindow.dismiss();
						}
						
					}			    	
				});
			}
			// Shown relative to the window's bottom-left corner, 2 px in from the left and
			// popup_window_y pixels up.
			mPopupWindow.showAtLocation(mPositionsButton, Gravity.BOTTOM | Gravity.LEFT, 2, 
					getResources().getDimensionPixelSize(R.dimen.popup_window_y));
			mPopupWindowDisplayed = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back is consumed and returns to the board through clearActivity; every other key falls
		// through to the superclass.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			clearActivity(true);
			break;
		default:
			handled = false;
			break;
		}
		// Returns true when this method handled the key or the superclass did, false only when
		// neither did.
		if (!handled && !super.onKeyDown(keyCode, event)) {
			return false;
		} else {
			return true;
		}
	}

	private void clearActivity(boolean finish) {
		// The identifier list is emptied and dropped; goToSettings and takeSnapShot check for null
		// and do nothing afterwards.
		if (mCameraBoardItemIdentifiers != null
				&& mCameraBoardItemIdentifiers.size() > 0) {
			mCameraBoardItemIdentifiers.clear();
		}

		mCameraBoardItemIdentifiers = null;

		if (finish) {
			Intent toBoardIntent = new Intent(
					CameraActivity.this,
					BoardActivity.class);
			// Passes back the board position received at launch so the board reopens where the
			// user left it.
			toBoardIntent.putExtra(AddActivity.sPosition, mFirstIndex);
			startActivity(toBoardIntent);
			overridePendingTransition(R.anim.fade_in_after_delay, R.anim.zoom_out);						
			finish();
		}
	}
	
	/**
	 * Receives joystick moves from JoystickView, repeated at DEFAULT_LOOP_INTERVAL, but only while
	 * the PTZ panel is open, because the listener is attached in openPtzController and removed in
	 * closePtzController.
	 */
	@Override
	public void onValueChanged(int angle, int power, int direction) {

		// Deterministic move
		if (mAdapter != null) {			
			// Eight joystick directions map onto four PTZ orders: RIGHT, TOP_RIGHT and BOTTOM_RIGHT
			// go right, TOP up, TOP_LEFT, LEFT and BOTTOM_LEFT left, BOTTOM down. Any other value
			// sends NONE, which acts as a stop.
			switch (direction) {
			case JoystickView.RIGHT:
				mAdapter.sendPTZOrder(PTZOrder.RIGHT, mCurrentIndex, -1);
				break;
			case JoystickView.TOP_RIGHT:
				mAdapter.sendPTZOrder(PTZOrder.RIGHT, mCurrentIndex, -1);				
				break;
			case JoystickView.TOP:
				mAdapter.sendPTZOrder(PTZOrder.UP, mCurrentIndex, -1);
				break;
			case JoystickView.TOP_LEFT:
				mAdapter.sendPTZOrder(PTZOrder.LEFT, mCurrentIndex, -1);
				break;
			case JoystickView.LEFT:
				mAdapter.sendPTZOrder(PTZOrder.LEFT, mCurrentIndex, -1);
				break;
			case JoystickView.BOTTOM_LEFT:
				mAdapter.sendPTZOrder(PTZOrder.LEFT, mCurrentIndex, -1);
				break;
			case JoystickView.BOTTOM:
				mAdapter.sendPTZOrder(PTZOrder.DOWN, mCurrentIndex, -1);
				break;
			case JoystickView.BOTTOM_RIGHT:
				mAdapter.sendPTZOrder(PTZOrder.RIGHT, mCurrentIndex, -1);
				break;
			default:
				mAdapter.sendPTZOrder(PTZOrder.NONE, mCurrentIndex, -1);
				break;
			}			
		}
	}

	private void goToSettings() {
		// The bounds check keeps getItem within the identifier list, so an index left over from a
		// larger list is not used.
		if (mAdapter != null && mCameraBoardItemIdentifiers != null
				&& mCurrentIndex < mCameraBoardItemIdentifiers.size()) {
			CameraFullscreenFragment camFS = (CameraFullscreenFragment) mAdapter
					.getItem(mCurrentIndex);
			if (camFS != null && camFS.getCamera() != null) {
				Intent intent = new Intent(CameraActivity.this,
						CamSettings.class);
				intent.putExtra(CamSettings.CAMERA_ID_KEY, camFS.getCamera()
						.getmId());
				// On tablets settings open as a dialog whose save callback refreshes this screen's
				// title and PTZ controls in place; phones get a separate activity without that
				// callback.
				if(CctvUtils.isTablet(this)){
					CamSettingsDialog settingsDialog 
					= new CamSettingsDialog(intent, new CamSettingsDialog.CamSettingsDialogListener(){

						@Override
						public void onCamSettingsSaved(Camera camera) {
							updateCameraTitle(camera.getmName());
							displayPtz(camera.ismPtzActivated());
						}						
					});
					
					settingsDialog.show(getSupportFragmentManager(), "CamSettingsDialogTag");
				}
				else{
					startActivity(intent);
				}
			}
		}
	}

	private void goToRecords() {

		if (mAdapter != null) {
			// Streams are released before leaving, since onPause only follows once the new
			// activity starts.
			mAdapter.clear();
		}

		Intent intent = new Intent(CameraActivity.this,
				SequencesActivity.class);
		// Same extra keys that onCreate reads, so SequencesActivity receives the identifiers and
		// the current page in the same form.
		intent.putExtra("BoardItemPageIndex", (Serializable) mCameraBoardItemIdentifiers);
		intent.putExtra(sPosition, mCurrentIndex);
		startActivity(intent);
	}

	private void takeSnapShot() {

		FlurryAgent.logEvent("Fullscreen_Snapshot");
		if (mAdapter != null && mCameraBoardItemIdentifiers != null
				&& mCurrentIndex < mCameraBoardItemIdentifiers.size()) {
			CameraFullscreenFragment f = (CameraFullscreenFragment) mAdapter
					.getItem(mCurrentIndex);

			if (f != null && f.getCamera() != null) {
				// The activity is passed as context and as SnapshotListener, so onSnapshotDone is
				// called with the resulting file name.
				f.getCamera().takeSnapshot(CameraActivity.this,
						CameraActivity.this);
			}
		}
	}

	@Override
	public void onSnapshotDone(final String filename) {

		// The callback may arrive off the UI thread, so launching the viewer and the flash
		// animation is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(CameraActivity.this, SnapshotActivity.class);
				i.putExtra(SnapshotActivity.SNAPSHOT_MULTIPLE_KEY, false);
				i.putExtra(SnapshotActivity.SNAPSHOT_FILENAME_KEY, filename);
				CctvUtils.flashAnimation(CameraActivity.this,
						(ViewGroup) findViewById(R.id.rootView), i);
			}
		});
	}

	@Override
	public void onPageSelected(int position) {
		// Guards against indexes past the adapter's pages, for example a restored index after the
		// camera list shrank.
		if (mAdapter != null && position < mAdapter.getCount()) {
			FlurryAgent.logEvent("Fullscreen_Swipe");
			// Replaces any pending message, including an INIT_COMPLETE that has not run yet, with
			// a CHANGE_STATE for this page 200 ms later.
			mHandler.removeCallbacksAndMessages(null);
			Message msg = Message.obtain();
			msg.what = CHANGE_STATE;
			msg.arg1 = position;
			mHandler.sendMessageDelayed(msg, 200L);
			mSwipe = false;						
			CameraFullscreenFragment camFS = (CameraFullscreenFragment)mAdapter.getItem(position);
			// Each camera decides whether the PTZ controls are shown when its page is selected.
			displayPtz(camFS.getCamera().ismPtzActivated());
		}
	}

	private void updateCameraTitle(String title) {
		if (mTitle != null) {
			if (title != null) {
				mTitle.setText(title);
			}
		}
	}

	private void openPtzController(int duration) {
		if (mBottomView != null && mPtzButton != null
				&& !mIsOpen && !mPtzIsOpening) {
			mPtzIsOpening = true;
			// The panel moves by the close dimension with opposite sign: negative here to open,
			// positive in closePtzController to close.
			CameraControllerAnimation anim = new CameraControllerAnimation(
					mBottomView, 
					-getResources().getDimensionPixelSize(R.dimen.content_bottom_view_margin_bottom_close), this);			
			anim.setDuration(duration);
			anim.setFillAfter(true);
			mBottomView.startAnimation(anim);			
			mPtzButton.setIsEnabled(true);
			mIsOpen = true;
			//delay
			mPtzButton.setOnJoystickMoveListener(this, JoystickView.DEFAULT_LOOP_INTERVAL);
		}
	}
	
	private void closePtzController(int duration) {

		// Runs when the panel is open, or once before the first close has happened, and never
		// while another panel animation is still running.
		if (mBottomView != null && mPtzButton != null
				&& ( !mIsInitialized || mIsOpen) && !mPtzIsOpening) {
			mPtzIsOpening = true;
			CameraControllerAnimation anim = new CameraControllerAnimation(
					mBottomView, 
					getResources().getDimensionPixelSize(R.dimen.content_bottom_view_margin_bottom_close), this);			
			anim.setDuration(duration);
			anim.setFillAfter(true);
			mBottomView.startAnimation(anim);
			mPtzButton.setIsEnabled(false);
			mPtzButton.setOnJoystickMoveListener(null, JoystickView.DEFAULT_LOOP_INTERVAL);
			// After the first run, later closes require mIsOpen, so closing an already closed
			// panel is a no-op.
			mIsInitialized = true;	
			mIsOpen = false;
		}
	}

	private void displayPtz(boolean isPtzActivated) {		
	
		// The panel is closed before its controls are hidden so joystick input stops for cameras
		// without PTZ.
		if (!isPtzActivated) {
			closePtzController(DEFAULT_CONTROLLER_DURATION);
		}	
		if(mPtzButton != null){
			mPtzButton.setVisibility(isPtzActivated ? View.VISIBLE : View.GONE);
		}
		
		if(mZoomLayout != null){
			mZoomLayout.setVisibility(isPtzActivated ? View.VISIBLE : View.GONE);
		}
		
		if(mBottomBackground != null){
			// INVISIBLE keeps the background's layout space, which the records button is placed
			// ABOVE in onConfigurationChanged.
			mBottomBackground.setVisibility(isPtzActivated ? View.VISIBLE : View.INVISIBLE);
		}
		if(mHideButton != null){
			mHideButton.setVisibility(isPtzActivated ? View.VISIBLE : View.GONE);
		}
		
		if(mPositionsButton != null){
			mPositionsButton.setVisibility(isPtzActivated ? View.VISIBLE : View.GONE);
		}
		
	}
	
	private void checkHelp() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// First visit only: the help screen is launched and the flag is committed synchronously
		// before the screen continues.
		if (!prefs.getBoolean(CAMERA_HELP_SHOWN_KEY, false)) {
			// Show help message
			Intent helpIntent = new Intent(this, HelpActivity.class);
			helpIntent.putExtra(HelpActivity.HELP_OVERALL, false);
			startActivity(helpIntent);

			// Edit default pref
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(CAMERA_HELP_SHOWN_KEY, true);
			edit.commit();
		}
	}

	/**
	 * Toggles header and bottom panel with a fade; an open preset popup is closed instead, and the
	 * toggle is skipped just after a swipe or while the PTZ panel animates. One Animation instance
	 * drives both views, visibility is set when it ends, and every adapter fragment is told the
	 * new state.
	 */
	public void showOrHideControls() {
		// If window is displayed close it
		if(mPopupWindowDisplayed && mPopupWindow != null){
			mPopupWindow.dismiss();
		}
		else if(!mSwipe && !mPtzIsOpening){
			//inverse boolean
			mControlsHidden = !mControlsHidden;
			
			// Animate views
			Animation animation 
			= AnimationUtils.loadAnimation(CameraActivity.this, 
					mControlsHidden ? R.anim.fade_out : R.anim.fade_in);
			
			// Animation listener
			animation.setAnimationListener(new Animation.AnimationListener(){
				
				@Override
				public void onAnimationStart(Animation animation) {}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					if(mBottomView != null){
						mBottomView.setVisibility(mControlsHidden ? 
								View.GONE : View.VISIBLE);
					}
					if(mHeaderLayout != null){
						mHeaderLayout.setVisibility(mControlsHidden ?
								View.GONE : View.VISIBLE);
					}
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}				
			});
			
			if(mBottomView != null){
				mBottomView.startAnimation(animation);
			}

			if(mHeaderLayout != null){
				mHeaderLayout.startAnimation(animation);
			}
			
			// Manage fragment views
			for(int i = 0; i<mAdapter.getCount(); i++){
				CameraFullscreenFragment f = (CameraFullscreenFragment)mAdapter.getItem(i);
				if(f != null){
					f.showOrHideControls(mControlsHidden);
				}
			}		
		}		
		// Cleared whatever branch ran, so a swipe suppresses at most the next toggle.
		mSwipe = false;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch reaches the gesture filter before normal dispatch, so swipes are detected
		// even over child views that consume the event.
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onSwipe(int direction) {
		// Every swipe direction marks mSwipe, though only an upward swipe acts.
		mSwipe = true;
		switch (direction) {
		case SimpleGestureFilter.SWIPE_UP:
			// An upward swipe opens the PTZ panel under the same conditions as tapping the
			// joystick.
			if(!mControlsHidden && !mIsOpen)
				openPtzController(DEFAULT_CONTROLLER_DURATION);
			break;
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onAnimationEnd() {
		// Callback from CameraControllerAnimation for both open and close, allowing the next panel
		// animation to start.
		mPtzIsOpening = false;
	}

	@Override
	public void onStreamStarted(final Object result, final int index) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stream callbacks can arrive off the UI thread, so the result is handed to the
				// page's fragment on the UI thread.
				if (mAdapter.getItem(index) != null) {
					((CameraFullscreenFragment) mAdapter.getItem(index)).onStreamStarted(result, index);
				}
			}			
		});
	}

	@Override
	public void onStreamFailed(final int index) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Failure is forwarded the same way, to the fragment at the failing page index.
				if (mAdapter.getItem(index) != null) {
					((CameraFullscreenFragment) mAdapter.getItem(index)).onStreamFailed(index);
				}
			}			
		});
	}
}
