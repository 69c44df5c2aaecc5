/*
 * Builds full-screen camera pages from a list of board item ids. The constructor loads each board
 * item by primary key, keeps its camera by page index and creates the matching
 * CameraFullscreenFragment immediately. getItem serves these cached fragments, the other methods
 * pass step refreshes, titles and pan-tilt-zoom orders to them, and clear removes them from the
 * fragment manager.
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
import com.bradano.cctv.bt.activities.fragments.CameraFullscreenFragment;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.utils.PTZOrder;

import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

public class CameraFullscreenFragmentAdapter extends FragmentPagerAdapter {

    private SparseArray<Camera> mPageCam;
    private SparseArray<CameraFullscreenFragment> mPageFragment;
    private FragmentManager mFragmentManager;
    private Handler mHandler = new Handler();

    public CameraFullscreenFragmentAdapter(FragmentManager fm, List<Integer> boardItemIdentifier) {
        super(fm);
        mFragmentManager = fm;
        // MAX_ITEM_BY_PAGE is only an initial capacity; lists with more ids still fit.
        mPageCam = new SparseArray<Camera>(CctvApp.MAX_ITEM_BY_PAGE);
        mPageFragment = new SparseArray<CameraFullscreenFragment>(CctvApp.MAX_ITEM_BY_PAGE);
        if (boardItemIdentifier != null) {
            int cameraCount = 0;
            // Pages follow the list order with one page per id, duplicates included; an id with no
            // matching row still gets a page, and its fragment receives a null camera.
            for (int idx : boardItemIdentifier) {
                // One query per id against the Z_PK column.
                BoardItem boardItem =  Model.fetchSingle(ModelQuery
                        .select()
                        .from(BoardItem.class)
                        .where(C.eq("Z_PK", idx))
                        .getQuery(), BoardItem.class);
                mPageCam.put(cameraCount, boardItem == null ? null : boardItem.getmCamera());
                CameraFullscreenFragment fragment = new CameraFullscreenFragment(mPageCam.get(cameraCount), cameraCount);
                mPageFragment.put(cameraCount++, fragment);
            }
        }
    }

    public void clear() {
        if (mPageFragment != null) {
            if (mFragmentManager != null) {
                int pageFragmentSize = mPageFragment.size();
                for (int pageFragmentIdx = 0; pageFragmentIdx < pageFragmentSize; pageFragmentIdx++) {
                    int key = mPageFragment.keyAt(pageFragmentIdx);
                    Fragment f = mPageFragment.get(key);
                    if (f != null) {
                        // An IllegalStateException from committing after the host has saved its
                        // state is swallowed so the remaining fragments are still removed.
                        try {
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
        if (mPageCam != null) {
            mPageCam.clear();
        }
    }

    @Override
    public Fragment getItem(int i) {
        // Returns null for -1, for an empty adapter and for an index with no fragment.
        return (i != -1 && mPageCam != null && mPageCam.size() > 0 ? mPageFragment.get(i) : null);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager recreate every page on data set change
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPageCam != null ? mPageCam.size() : 0;
    }

    /**
     * Refreshes every cached fragment, not just the visible one.
     */
    public void updateCurrentStep() {
        if (mPageFragment != null && mPageFragment.size() > 0) {
            int pageFragmentSize = mPageFragment.size();
            for (int pageFragmentIdx = 0; pageFragmentIdx < pageFragmentSize; pageFragmentIdx++) {
                int key = mPageFragment.keyAt(pageFragmentIdx);
                CameraFullscreenFragment currentFragment = mPageFragment.get(key);
                if (currentFragment != null) {
                    currentFragment.updateCurrentStep(-1);
                }
            }
        }
    }

    /**
     * Only removes the page view; the fragment stays cached until clear.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    public String getCurrentCameraTitle(int position) {
        // Falls back to an empty string when no fragment exists for the position.
        if (mPageFragment != null && mPageFragment.size() > 0) {
            if (mPageFragment.indexOfKey(position) >= 0) {
                CameraFullscreenFragment currentFragment = mPageFragment.get(position);
                if (currentFragment != null) {
                    return currentFragment.getCameraTitle();
                }
            }
        }

        return "";
    }

    /**
     * index selects the page and position is passed unchanged to that fragment's sendPtzOrder; an
     * unknown index is ignored.
     */
    public void sendPTZOrder(PTZOrder order, int index, int position) {
        CameraFullscreenFragment f = (CameraFullscreenFragment)getItem(index);
        if (f != null) {
            f.sendPtzOrder(order, position);
        }
    }
}
