/*
 * The same factory hook as the expandable variant, but it builds a plain PullToRefreshListView
 * from the host activity for the base fragment.
 */
package com.bradano.cctv.bt.ui.ptr;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.bradano.cctv.bt.ui.ptr.lib.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}

}
