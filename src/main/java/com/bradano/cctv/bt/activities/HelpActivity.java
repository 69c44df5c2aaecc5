package com.bradano.cctv.bt.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.adapters.HelpFragmentAdapter;
import com.bradano.cctv.bt.ui.CirclePageIndicator;
import com.bradano.cctv.bt.ui.CustomSwipeableViewPager;
import com.bradano.cctv.bt.utils.CctvUtils;

/**
 * Activity for displaying help about this application.
 * <p />
 * It shows a set of pages in a swipeable pager, with a "next" button to
 * navigate through them and close the activity on the last one.
 * */
public class HelpActivity extends FragmentActivity
		implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/* Constant
	 * ************************************************************** */
	/**
	 * Extra to specify that the help should be general (overall) help.
	 */
	public static final String HELP_OVERALL = "HelpActivity:overall";
	/** Flag to specify that the current called {@code HelpActivity} is
	 * coming from {@code BoardActivity} and not other activities.<p>
	 * This flag has no effect if {@link #HELP_OVERALL} is set to 'false' */
	public static final String HELP_FROM_BOARD = "HelpActivity:fromBoard";
	/**
	 * Flag passed to the board to tell whether it has to navigate to
	 * "Add device".
	 */
	public static final String HELP_ADD_DEVICE = "HelpActivity:addDevice";

	/* Global variables
	 * ************************************************************** */
	private CustomSwipeableViewPager mPager;
	/**
	 * mAdapter and mPager are set only when the intent carries HELP_OVERALL. Without it they stay
	 * null, and onPageSelected fails on mAdapter.
	 */
	private HelpFragmentAdapter mAdapter;
	private Button mNext;
	/* Data */
	private int mCurrentPage;
	private boolean mIsOverall;
	private boolean mFromBoard;

	/**
	 * Sets up the help pager, its page indicator and the "next" button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* Init
		 ****************************************************************** */
		super.onCreate(savedInstanceState);
		final int enterAnimation = R.anim.slide_in_from_bottom;
		final int exitAnimation = R.anim.fade_out_after_delay;
		overridePendingTransition(enterAnimation, exitAnimation);
		setContentView(R.layout.helpform);
		setRequestedOrientation((CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

		/* Retrieve intent data
		 ****************************************************************** */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(HELP_OVERALL)) {
				mCurrentPage = 0;
				mIsOverall = extras.getBoolean(HELP_OVERALL);
				mFromBoard = extras.getBoolean(HELP_FROM_BOARD);
				// Create view
				mAdapter = new HelpFragmentAdapter(getSupportFragmentManager(), mIsOverall);
				// Create pager
				mPager = (CustomSwipeableViewPager) findViewById(R.id.pager);
				mPager.setSwipeEnabled(true);
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(mCurrentPage);
				// Initialize indicator
				CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
				indicator.setViewPager(mPager);
				indicator.setOnPageChangeListener(this);
			}
		}

		/* User interface
		 ****************************************************************** */
		mNext = (Button) findViewById(R.id.next);
		mNext.setText(R.string.helpNextButton);
		// This call is made directly because the pager does not report page 0 on setup. It styles
		// the button as either "next" or, for a single page, "close".
		onPageSelected(0);
		mNext.setOnClickListener(this);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				handled = true;
				// If current page is not first one, return to previous one
				if (mCurrentPage > 0) {
					mPager.setCurrentItem(mCurrentPage - 1);
				}
				// Else, close activity
				else {
					closeActivity(false);
				}
				break;
			}
		}
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		final int viewID = view.getId();
		if (mNext != null && viewID == mNext.getId()) {
			// Navigate through "next" button
			if (mCurrentPage < mAdapter.getCount() - 1) {
				mPager.setCurrentItem(mCurrentPage + 1);
			}
			// Or close activity if we are on last page
			else {
				closeActivity(false);
			}
		}
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Switches the current page depending on its position in the ViewPager.
	 */
	@Override
	public void onPageSelected(int position) {
		// Get current page index
		mCurrentPage = position;
		// Change button display according to it
		String nextText = getString(R.string.helpNextButton);
		int nextBackground = R.drawable.help_footer_back_bg_selector;
		int nextFontColor = getResources().getColor(R.color.grey_add_cam);
		// Only the last page switches the button to the "close" text and the validation styling.
		// Every other page resets it to the "next" look.
		if (mCurrentPage == mAdapter.getCount() - 1) {
			nextText = getString(R.string.helpCloseBtn);
			nextBackground = R.drawable.header_btn_validation_bg_selector;
			nextFontColor = getResources().getColor(R.color.white);
		}

		mNext.setText(nextText);
		mNext.setBackgroundResource(nextBackground);
		mNext.setTextColor(nextFontColor);
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {}

	/**
	 * andAddDevice asks the board to open "Add device"; the installation help page passes true.
	 */
	public void closeActivity(boolean andAddDevice) {
		// Avoid leaks
		mAdapter = null;
		mPager = null;
		mNext = null;

		/* If: flag is valid + (launched from board or want to add a device),
		 * display board */
		if (mIsOverall && (mFromBoard || andAddDevice)) {
			Intent launchBoard = new Intent(this, BoardActivity.class);
			launchBoard.putExtra(HELP_ADD_DEVICE, andAddDevice);
			startActivity(launchBoard);
		}

		finish();
		overridePendingTransition(R.anim.fade_enter, R.anim.slide_out_to_bottom);
	}
}
