/*
 * A list fragment whose pull-to-refresh view is a PullToRefreshExpandableListView built from the
 * host activity. The base class uses this factory hook for everything else.
 */
package com.bradano.cctv.bt.ui.ptr;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.bradano.cctv.bt.ui.ptr.lib.PullToRefreshExpandableListView;

public class PullToRefreshExpandableListFragment extends PullToRefreshBaseListFragment<PullToRefreshExpandableListView> {

	@Override
	protected PullToRefreshExpandableListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshExpandableListView(getActivity());
	}

}
