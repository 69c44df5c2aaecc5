/*
 * Declares setters for a pull-to-refresh loading indicator: its pull, release, refreshing and
 * last-updated labels, its loading drawable and its text typeface.
 */
package com.bradano.cctv.bt.ui.ptr.lib;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setLoadingDrawable(Drawable drawable);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	public void setTextTypeface(Typeface tf);
}
