/*
 * Keeps one playback fragment per camera, keyed by that camera's place in the list given at
 * construction, and lets the hosting screen drive them by page: seek, play or pause, query the
 * pause state, stop all and push the current sequence step. Cameras and fragments live in two
 * sparse arrays filled together, so the page count follows the camera array and page lookups go to
 * the fragment array. clear removes the added fragments from the manager and empties both arrays,
 * after which the pager reports zero pages.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.fragments.PlayBackFragment;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Sequence;

import java.util.Calendar;
import java.util.List;

public class PlaybackFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Camera for each page, under keys 0 to n-1 in list order; its size is the page count.
     */
    private SparseArray<Camera> mPageCam;
    /**
     * Fragment for each page, under the same keys as mPageCam.
     */
    private SparseArray<PlayBackFragment> mPageFragment;

    private FragmentManager mFragmentManager;

    public PlaybackFragmentAdapter(FragmentManager fm, List<Camera> cameras) {
        super(fm);
        mFragmentManager = fm;
        int i = 0;

        mPageCam = new SparseArray<Camera>(CctvApp.MAX_ITEM_BY_PAGE);
        mPageFragment = new SparseArray<PlayBackFragment>(CctvApp.MAX_ITEM_BY_PAGE);
        if (cameras != null) {
            for (Camera cam : cameras) {
                mPageCam.put(i, cam);
                PlayBackFragment fragment = new PlayBackFragment(mPageCam.get(i),i);
                // Retained fragments keep their instance when the host activity is recreated on a
                // configuration change.
                fragment.setRetainInstance(true);
                mPageFragment.put(i, fragment);
                i++;
            }
        }
    }

    public void clear(boolean stop){
        if (mPageFragment != null) {
            if (mFragmentManager != null) {
                int pageFragmentSize = mPageFragment.size();
                // Each added fragment is removed in its own transaction. A commit that throws
                // IllegalStateException, as after the host has saved its state, is skipped, so the
                // remaining fragments are still handled.
                for (int pageFragmentIdx = 0; pageFragmentIdx < pageFragmentSize; pageFragmentIdx++) {
                    int key = mPageFragment.keyAt(pageFragmentIdx);
                    Fragment f = mPageFragment.get(key);
                    if (f != null) {
                        try
                        {
                            if (f.isAdded()) {
                                mFragmentManager.beginTransaction().remove(f).commit();
                            }
                        }catch (IllegalStateException e)/**ignorée : la transaction ne peut plus être validée*/
                        {}
                    }
                }
            }
            // Emptied even when no manager is set, so getItem and getCount see no pages
            // afterwards.
            mPageFragment.clear();
        }
        if (mPageCam != null) {
            mPageCam.clear();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for -1 or when no cameras are held. Otherwise it returns the prebuilt
        // fragment for that key, or null if the key is absent.
        return position != -1 && mPageCam != null && mPageCam.size() > 0 ?
                mPageFragment.get(position):null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged, so
        // its pages are rebuilt after clear.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPageCam != null ? mPageCam.size() : 0;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View)view);
    }

    public String getCurrentCameraTitle(int position) {
        if (mPageFragment != null && mPageFragment.size() > 0
                && mPageFragment.indexOfKey(position) >= 0) {
            PlayBackFragment currentFragment = mPageFragment.get(position);
            if (currentFragment != null) {
                return currentFragment.getCameraTitle();
            }
        }

        // Empty title when no fragment is stored under that position.
        return "";
    }

    public void seekPlayBack(Calendar seekDate, int position) {
        int pageFragmentSize = mPageFragment.size();
        // Scans the keys for the matching page; keys are unique, so at most one fragment is
        // seeked. currentFragmentIsInPause and playPause use the same scan.
        for (int pageFragmentIdx=0;pageFragmentIdx < pageFragmentSize; pageFragmentIdx++){
            int key = mPageFragment.keyAt(pageFragmentIdx);
            if (key == position) {
                PlayBackFragment fragment = mPageFragment.get(key);
                if (fragment != null) {
                    fragment.seekPlayBack(seekDate);
                }
            }
        }
    }

    public void updateCurrentStep(List<Sequence> sequences) {
        if(mPageFragment != null && mPageFragment.size() > 0) {

            int pageFragmentSize = mPageFragment.size();
            for (int pageFragmentIdx=0;pageFragmentIdx < pageFragmentSize; pageFragmentIdx++){
                int key = mPageFragment.keyAt(pageFragmentIdx);
                PlayBackFragment currentFragment = mPageFragment.get(key);
                if (currentFragment != null) {
                    // Sequences are matched by iteration index, not by key, so the list needs an
                    // entry for each fragment, in key order.
                    currentFragment.updateCurrentStep(-1, sequences.get(pageFragmentIdx));
                }
            }

        }
    }

    public boolean currentFragmentIsInPause(int position) {
        boolean res = false;

        int pageFragmentSize = mPageFragment.size();
        for (int pageFragmentIdx=0;pageFragmentIdx < pageFragmentSize; pageFragmentIdx++){
            int key = mPageFragment.keyAt(pageFragmentIdx);

            if (key == position) {
                PlayBackFragment fragment = mPageFragment.get(key);
                if (fragment != null) {
                    res = fragment.isInPause();
                }
            }
        }

        // False when no fragment is stored under that position.
        return res;
    }

    public void playPause(int position) {
        int pageFragmentSize = mPageFragment.size();
        for (int pageFragmentIdx=0;pageFragmentIdx < pageFragmentSize; pageFragmentIdx++){
            int key = mPageFragment.keyAt(pageFragmentIdx);
            if (key == position) {
                PlayBackFragment fragment = mPageFragment.get(key);
                if (fragment != null) {
                    fragment.playPause();
                }
            }
        }
    }
    
    public void stopPlayBack() {

        int pageFragmentSize = mPageFragment.size();
        // Stops every fragment, whatever its page.
        for (int pageFragmentIdx=0;pageFragmentIdx < pageFragmentSize; pageFragmentIdx++){
            int key = mPageFragment.keyAt(pageFragmentIdx);
                PlayBackFragment fragment = mPageFragment.get(key);
                if (fragment != null) {
                    fragment.stopPlayBack();
                }
        }
    }
}
