/*
 * Pages the dashboard from a map that holds, per page index, a map of board items by slot.
 * BoardFragment instances are created lazily in getItem and cached by page index. clear tears
 * those fragments down and empties both maps, while forceState and updateCurrentStep forward
 * edit-mode and step changes to a page's cached fragment.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.fragments.BoardFragment;
import com.bradano.cctv.bt.models.BoardItem;

public class BoardFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The caller's map is stored without a copy, so clear empties the caller's data as well.
     */
    private SparseArray<SparseArray<BoardItem>> mPageBoard;
    private SparseArray<BoardFragment> mPageFragment;
    private boolean mIsEditModeEnabled;
    private FragmentManager mFragmentManager;
    /**
     * Bound to the thread that constructs the adapter; forceState's delayed runs execute on it.
     */
    private Handler mHandler = new Handler();

    public BoardFragmentAdapter(FragmentManager fm, SparseArray<SparseArray<BoardItem>> boardItems) {
        super(fm);
        mPageBoard = boardItems;
        mIsEditModeEnabled = false;
        mFragmentManager = fm;
        mPageFragment = new SparseArray<BoardFragment>();
    }

    public void clear() {
        if (mPageFragment != null) {
            if (mFragmentManager != null) {
                int pageFragmentSize = mPageFragment.size();
                for (int pageFragmentIdx = 0; pageFragmentIdx < pageFragmentSize; pageFragmentIdx++) {
                    int key = mPageFragment.keyAt(pageFragmentIdx);
                    Fragment f = mPageFragment.get(key);
                    if (f != null) {
                        // Each cached fragment's streams are closed before removal. An
                        // IllegalStateException, which a commit after the host has saved its state
                        // can raise, is swallowed so the remaining fragments are still processed.
                        try {
                            ((BoardFragment) f).closeRaysharpStreams();
                            if (f.isAdded()) {
                                mFragmentManager.beginTransaction().remove(f).commit();
                            }
                        }
                        catch(IllegalStateException ise) {
                        }
                    }
                }
            }
            mPageFragment.clear();
        }
        if (mPageBoard != null) {
            mPageBoard.clear();
        }
    }

    @Override
    public Fragment getItem(int i) {
        BoardFragment fragment = null;
        if (i != -1 && mPageBoard != null && mPageBoard.size() > 0) {
            // A fragment is built only for a page that is in the map and not yet cached; otherwise
            // the cached fragment, or null, is returned.
            if (mPageBoard.indexOfKey(i) >= 0 && mPageFragment.indexOfKey(i) < 0) {
                int itemPage = -1;
                int delta = 0;
                // Walking back from page i, the first item found gives its page as position /
                // MAX_ITEM_BY_PAGE, and delta adds back the empty pages passed on the way. With
                // MAX_ITEM_BY_PAGE at 4, an empty page 2 and an item at position 5 on page 1 give
                // 5 / 4 = 1 plus 1, so 2. If no item is found down to page 0, the result is -1 +
                // (i + 1) = i.
                for (int idx=i; itemPage == -1 && idx >= 0; idx--) {
                    int innerSize = mPageBoard.size();
                    for (int idx1=0; itemPage == -1 && idx1 < innerSize; idx1++) {
                        BoardItem boardItem = mPageBoard.get(idx).get(idx1);
                        if (boardItem != null) {
                            itemPage = boardItem.getmPosition() / CctvApp.MAX_ITEM_BY_PAGE;
                        }
                    }
                    if (itemPage == -1) {
                        delta++;
                    }
                }
                itemPage += delta;
                fragment = new BoardFragment(itemPage, mPageBoard.get(i));
                mPageFragment.put(i, fragment);
            }
            else {
                fragment = mPageFragment.get(i);
            }
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager recreate every page on data set change
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPageBoard != null ? mPageBoard.size() : 0;
    }

    public void forceState(int pageIndex, final int state) {
        if (mPageFragment != null && mPageFragment.size() > 0) {
            if (mPageFragment.indexOfKey(pageIndex) >= 0) {
                final BoardFragment currentFragment = mPageFragment.get(pageIndex);
                if (currentFragment != null) {
                    // Runs after 500 ms and reads mIsEditModeEnabled at run time, so a mode change
                    // made in between is the one the fragment receives.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentFragment.updateCurrentStep(mIsEditModeEnabled, state, -1);
                        }
                    }, 500);
                }
            }
        }
    }

    public void updateCurrentStep(int currentPageIndex, boolean forEditMode) {
        if (mPageFragment != null && mPageFragment.size() > 0) {
            if (mPageFragment.indexOfKey(currentPageIndex) >= 0) {
                BoardFragment currentFragment = mPageFragment.get(currentPageIndex);
                if (currentFragment != null) {
                    currentFragment.updateCurrentStep(forEditMode, -1, -1);
                }
            }
        }
        // Stored after notifying the fragment, so later forceState calls use the new mode.
        mIsEditModeEnabled = forEditMode;
    }

    /**
     * Only detaches the page view from the pager; the fragment stays cached in mPageFragment.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
}
