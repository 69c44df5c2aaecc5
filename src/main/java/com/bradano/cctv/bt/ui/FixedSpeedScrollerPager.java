package com.bradano.cctv.bt.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all last the duration set here, whatever duration the caller asks for.
 */
public class FixedSpeedScrollerPager extends Scroller {

    private int mDuration = 250;

    public FixedSpeedScrollerPager(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored: every scroll lasts mDuration ms, which is 250 until
        // setDuration is called.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
