/*
 * It has only a context constructor, so code must create it; layout XML cannot inflate it.
 */
package com.bradano.cctv.bt.ui.ptr.lib;

import android.content.Context;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends ExpandableListView {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}
}
