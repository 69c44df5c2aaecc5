/*
 * Drives a JoystickView with synthetic touches and checks the direction codes its move listener
 * reports. setUp measures, lays out and draws the view at 200 by 200, enables it and attaches a
 * listener that appends every reported direction to mDirections. press sends a down and then an up
 * at one point and returns the last direction recorded after the down. The tests compare that
 * value with the view's direction constants, and they read the list again to see what the release
 * added, or that nothing was added at all.
 */
package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.cctv.bt.ui.JoystickView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The joystick's direction rule: eight sectors counter-clockwise from RIGHT, 0 on release. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoystickViewTest {
    /**
     * Every direction the listener reports, in order; each test runs on a fresh instance, so the
     * list starts empty.
     */
    private final List<Integer> mDirections = new ArrayList<Integer>();
    private JoystickView mJoystick;

    @Before
    public void setUp() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.resource, "@drawable/joystick_center")
                .addAttribute(R.attr.cctvBackground, "@drawable/joystick_bg").build();
        mJoystick = new JoystickView(RuntimeEnvironment.getApplication(), attrs);
        // Exactly 200 by 200 puts the centre at (100, 100), which every touch coordinate in the
        // tests is measured from.
        mJoystick.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        mJoystick.layout(0, 0, 200, 200);
        // Drawn once on a bitmap-backed canvas before any touch arrives.
        mJoystick.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        mJoystick.setIsEnabled(true);
        mJoystick.setOnJoystickMoveListener(new JoystickView.OnJoystickMoveListener() {
            @Override
            public void onValueChanged(int angle, int power, int direction) {
                mDirections.add(direction);
            }
        }, 100);
    }

    // Touches 60 px from the centre (the knob stops at 30) at 0, 45, 80, 100, 135, 180, 225, 270 and 315 degrees.
    @Test
    public void eachSectorGivesItsDirection() {
        assertEquals(JoystickView.RIGHT, press(160, 100));
        assertEquals(JoystickView.TOP_RIGHT, press(142, 58));
        // (110, 41) is dx 10 and dy -59 from the centre, about 80 degrees above RIGHT; (90, 41)
        // mirrors it at about 100 degrees, so both sides of straight up give TOP.
        assertEquals(JoystickView.TOP, press(110, 41));
        assertEquals(JoystickView.TOP, press(90, 41));
        assertEquals(JoystickView.TOP_LEFT, press(58, 58));
        assertEquals(JoystickView.LEFT, press(40, 100));
        assertEquals(JoystickView.BOTTOM_LEFT, press(58, 142));
        assertEquals(JoystickView.BOTTOM, press(100, 160));
        assertEquals(JoystickView.BOTTOM_RIGHT, press(142, 142));
    }

    // Touches 60 px from the centre straight up (90 degrees) and at 70 and 110 degrees, in TOP's sector.
    @Test
    public void pushesNearStraightUpGiveTop() {
        assertEquals(JoystickView.TOP, press(100, 40));
        // (121, 44) is dx 21 and dy -56, about 70 degrees; (79, 44) mirrors it at about 110
        // degrees.
        assertEquals(JoystickView.TOP, press(121, 44));
        assertEquals(JoystickView.TOP, press(79, 44));
    }

    @Test
    public void releaseReportsNoDirection() {
        press(160, 100);
        // The up event comes after the down, so the list's last entry is the release's report.
        assertEquals(0, (int) mDirections.get(mDirections.size() - 1));
    }

    @Test
    public void disabledJoystickReportsNothing() {
        // Disabled before the press: neither the down nor the up reaches the listener.
        mJoystick.setIsEnabled(false);
        press(160, 100);
        assertTrue(mDirections.isEmpty());
    }

    /** Presses at (x, y) and releases; returns the direction reported on the press. */
    private int press(int x, int y) {
        long t = SystemClock.uptimeMillis();
        // The down and the up share the same down time and event time t.
        mJoystick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // -1 marks a down that reported nothing.
        int direction = mDirections.isEmpty() ? -1 : mDirections.get(mDirections.size() - 1);
        mJoystick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        return direction;
    }
}
