/*
 * Declares an internal and a public setter for a list's empty view.
 */
package com.bradano.cctv.bt.ui.ptr.lib.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
