/*
 * Subclasses only build the list. The returned view becomes the fragment's root, and the hook
 * never receives the container, so the fragment framework attaches the list itself.
 */
package com.bradano.cctv.bt.ui.ptr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Fragment whose whole view is the list built by onCreatePullToRefreshListView.
 */
public abstract class PullToRefreshBaseListFragment<T extends AbsListView> extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreatePullToRefreshListView(inflater, savedInstanceState);
	}

	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
