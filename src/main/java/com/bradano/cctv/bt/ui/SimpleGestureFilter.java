/*
 * A GestureDetector created with this object as its listener receives the events passed to
 * onTouchEvent. It calls back onFling and onDoubleTap, which become calls on the
 * SimpleGestureListener. Detection works only if the owner forwards every touch event, including
 * the down events.
 */
package com.bradano.cctv.bt.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches handed to onTouchEvent into swipes (1 up, 2 down, 3 left, 4 right) and double
 * taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    /**
     * Distance is in pixels and velocity in pixels per second, and both minimums apply on the
     * dominant axis only.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector mDetector;
    private final SimpleGestureListener mListener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        mDetector = new GestureDetector(context, this);
        mListener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without a starting event there is no displacement to measure, so the fling is ignored.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The larger displacement picks the axis, and ties go horizontal. For example, dx 150 and
        // dy −40 is horizontal; 150 passes the 100 minimum, so with enough speed it reports
        // SWIPE_RIGHT.
        if (Math.abs(dy) > Math.abs(dx)) {
            if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            // Screen Y grows downward, so a negative dy means the finger moved up.
            mListener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
        } else {
            if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
                return false;
            }
            mListener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mListener.onDoubleTap();
        return true;
    }

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }
}
