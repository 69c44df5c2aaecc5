/*
 * A ViewPager that ignores swipe gestures until setSwipeEnabled(true) is called, and keeps the
 * last index passed to setCurrentItem. Both constructors call init, which swaps the pager's
 * private scroller for a FixedSpeedScrollerPager by reflection, so programmatic page changes use
 * that scroller's timing.
 */
package com.bradano.cctv.bt.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

public class CustomSwipeableViewPager extends ViewPager {
    private int mCurrentPosition = 0;
    private boolean mSwipeEnabled = false;

    public CustomSwipeableViewPager(Context context) {
        super(context);
        init();
    }

    public CustomSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, the short-circuit skips the super call, so the pager neither
        // intercepts nor consumes touches, and they stay with its children.
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        // Only the two setCurrentItem overrides update mCurrentPosition, so it holds the index as
        // requested here.
        mCurrentPosition = item;
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        mCurrentPosition = item;
    }

    public void init() {
        try {
            // Reflection on the private field mScroller. If the field is missing or cannot be set,
            // the exception is swallowed and the pager keeps its default scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScrollerPager scroller = new FixedSpeedScrollerPager(getContext(), new DecelerateInterpolator());
            scroller.setDuration(100);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
