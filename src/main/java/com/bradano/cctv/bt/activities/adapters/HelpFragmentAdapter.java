/*
 * Supplies a pager with one help page per entry of a fixed topic list, choosing the general list
 * or the camera list once, at construction. Each page is a new HelpFragment built from its topic.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradano.cctv.bt.activities.fragments.HelpFragment;
import com.bradano.cctv.bt.utils.HelpType;

public class HelpFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Page order of the general help; in overall mode its length becomes the page count.
     */
    protected static final HelpType[] OVERALL_CONTENT = new HelpType[]{
             HelpType.OVERALL_WELCOME,HelpType.OVERALL_ADD, HelpType.OVERALL_FULLSCREEN, HelpType.OVERALL_SNAPSHOT, HelpType.OVERALL_RECORDS, HelpType.OVERALL_INSTALLATION};

    protected static final HelpType[] CAMERA_CONTENT = new HelpType[]{
             HelpType.CAMERA_WELCOME, HelpType.CAMERA_SNAPSHOT, HelpType.CAMERA_RECORDS, HelpType.CAMERA_ZOOM,HelpType.CAMERA_JOYSTICK};

    private boolean mIsOverallMode;
    private int mCount;

    public HelpFragmentAdapter(FragmentManager fm, boolean isOverallMode) {
        super(fm);
        mIsOverallMode = isOverallMode;
        mCount = mIsOverallMode ? OVERALL_CONTENT.length : CAMERA_CONTENT.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index inside the chosen list; with six general topics, position 7
        // maps to topic 1.
        return HelpFragment.newInstance((mIsOverallMode ? OVERALL_CONTENT : CAMERA_CONTENT)[position % mCount]);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
