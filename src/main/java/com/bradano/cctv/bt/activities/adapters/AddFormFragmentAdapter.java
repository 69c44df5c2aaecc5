/*
 * Serves the add-device form as fragments. The constructor creates every step fragment up front,
 * each wired to the same FormListener, and the pager then serves them by index. Manual mode yields
 * name, IP, port and login steps; auto mode yields only login.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradano.cctv.bt.activities.fragments.AddFormFragment;
import com.bradano.cctv.bt.activities.interfaces.FormListener;
import com.bradano.cctv.bt.utils.AddFormType;

import java.util.ArrayList;
import java.util.List;

public class AddFormFragmentAdapter extends FragmentPagerAdapter {

    private static final AddFormType[] MANUAL_CONTENT = {AddFormType.NAME, AddFormType.IP, AddFormType.PORT, AddFormType.LOGIN};
    private static final AddFormType[] AUTO_CONTENT = {AddFormType.LOGIN};

    private List<AddFormFragment> mFragments;

    public AddFormFragmentAdapter(FragmentManager fm, boolean manualMode, FormListener listener) {
        super(fm);
        mFragments = new ArrayList<AddFormFragment>();
        AddFormType[] content;
        if (manualMode) content = MANUAL_CONTENT;
        else content = AUTO_CONTENT;
        for (int i=0; i<content.length; i++) {
            // Because i stays below content.length, the modulo leaves the index unchanged.
            mFragments.add(AddFormFragment.newInstance(content[i%content.length], listener));
        }
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AddFormFragment fragment = (AddFormFragment)getItem(position);
        // Titles come from the fragment itself, so the title stays empty until that page's
        // fragment is added.
        return fragment != null && fragment.isAdded() ? fragment.getCurrentTitle(position) : "";
    }
}
