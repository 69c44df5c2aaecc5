/*
 * A plain ListView with only a context constructor, so code must create it.
 */
package com.bradano.cctv.bt.ui.ptr.lib;

import android.content.Context;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}
}
