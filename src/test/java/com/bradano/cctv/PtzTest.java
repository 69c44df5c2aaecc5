package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.ui.JoystickView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.orman.mapper.Model;

import java.io.File;

import standin.dvr.DvrStandIn;

/** PTZ on a Dahua camera from the fullscreen camera: joystick, zoom, presets; frames and snapshots show the position. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PtzTest {
    private DvrStandIn mDvr;

    @Before
    public void setUp() throws Exception {
        mDvr = DahuaJobs.start(AppRunner.dvrConfig());
    }

    @After
    public void tearDown() {
        mDvr.close();
    }

    @Test
    public void joystickZoomAndPresetsMoveTheCamera() throws Exception {
        Activity camera = DahuaJobs.openCamera(DahuaJobs.board(), 0);
        JoystickView joystick = openJoystick(camera);
        AppRunner.screenshot(camera, new File("target/ptz-camera.png"));
        assertEquals("PTZ 0 0 1", position(camera));

        // 40 px right for 1 s: pan grows while tilt and zoom stay as they were.
        hold(joystick, 40, 0, 1000);
        String moved = position(camera);
        // Field 1 of "PTZ pan tilt zoom" is pan.
        int pan = Integer.parseInt(moved.split(" ")[1]);
        assertTrue(moved, pan > 0 && pan < 90 && moved.endsWith(" 0 1"));
        AppRunner.idle(500);
        // Half a second after release, a further snapshot shows the same position.
        assertEquals("released joystick stops the move", moved, position(camera));

        // 5 px right and 40 px up (screen y grows downward) is about 83 degrees, inside TOP's
        // sector, so only tilt changes and pan must stay where it was.
        hold(joystick, 5, -40, 1000);
        String up = position(camera);
        int tilt = Integer.parseInt(up.split(" ")[2]);
        assertTrue(up, up.startsWith("PTZ " + pan + " ") && tilt > 0);
        // Left and then down for half a second each; both end below the highs reached before.
        hold(joystick, -40, 0, 500);
        hold(joystick, 0, 40, 500);
        String back = position(camera);
        assertTrue(back, Integer.parseInt(back.split(" ")[1]) < pan && Integer.parseInt(back.split(" ")[2]) < tilt);

        // Two zoom-ins and one zoom-out take zoom from 1 to 2.
        camera.findViewById(R.id.zoom_in).performClick();
        camera.findViewById(R.id.zoom_in).performClick();
        camera.findViewById(R.id.zoom_out).performClick();
        AppRunner.idle(500);
        assertTrue(position(camera).endsWith(" 2"));

        camera.findViewById(R.id.positions).performClick();
        PopupWindow presets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) presets.getContentView().findViewById(R.id.positions);
        // Five presets; item 2 sets pan 180 and tilt -20, keeps zoom 2 and closes the popup.
        assertEquals(5, list.getCount());
        list.performItemClick(null, 2, 2);
        AppRunner.idle(500);
        assertEquals("PTZ 180 -20 2", position(camera));
        assertTrue(!presets.isShowing());
    }

    // A press that the parent takes over ends with a cancel, not an up: the camera stops as on a release.
    @Test
    public void cancelledJoystickStopsTheMove() throws Exception {
        Activity camera = DahuaJobs.openCamera(DahuaJobs.board(), 0);
        JoystickView joystick = openJoystick(camera);
        // Ends with ACTION_CANCEL instead of ACTION_UP.
        hold(joystick, 40, 0, 1000, MotionEvent.ACTION_CANCEL);
        String moved = position(camera);
        AppRunner.idle(500);
        assertEquals("cancelled joystick stops the move", moved, position(camera));
    }

    @Test
    public void ptzOffHidesTheControls() throws Exception {
        // PTZ is switched off for every stored camera before the screen opens; update writes each
        // change.
        for (Camera c : Model.fetchAll(Camera.class)) {
            c.setmPtzActivated(false);
            c.update();
        }
        Activity camera = DahuaJobs.openCamera(DahuaJobs.board(), 1);
        for (int id : new int[] {R.id.ptz, R.id.zoom, R.id.positions, R.id.hide}) {
            assertEquals(View.GONE, camera.findViewById(id).getVisibility());
        }
        // The bottom background only becomes invisible, while records stays available.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.bottom_bg).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.records).getVisibility());
    }

    /** The camera screen's joystick, after a tap has opened the PTZ controls. */
    private static JoystickView openJoystick(Activity camera) throws Exception {
        JoystickView joystick = (JoystickView) camera.findViewById(R.id.ptz);
        // The tap opens the PTZ controls; a second lets them show.
        joystick.performClick();
        AppRunner.idle(1000);
        return joystick;
    }

    /** Presses the joystick at (dx, dy) from its centre for ms, then releases it. */
    private static void hold(JoystickView joystick, int dx, int dy, long ms) throws Exception {
        hold(joystick, dx, dy, ms, MotionEvent.ACTION_UP);
    }

    /** Presses the joystick at (dx, dy) from its centre for ms, then ends the gesture with the given action. */
    private static void hold(JoystickView joystick, int dx, int dy, long ms, int end) throws Exception {
        // Offsets count from the view's centre: for width 200, dx 40 gives x = 140.
        float x = joystick.getWidth() / 2f + dx, y = joystick.getHeight() / 2f + dy;
        long down = SystemClock.uptimeMillis();
        joystick.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRunner.idle(ms);
        // The end event keeps the down time and takes the current time as its event time.
        joystick.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), end, x, y, 0));
        AppRunner.idle(300);
    }

    /** The PTZ position a snapshot of the shown camera holds, after the next frames. */
    private static String position(Activity camera) throws Exception {
        // 400 ms of frames so the snapshot shows the latest position.
        AppRunner.idle(400);
        camera.findViewById(R.id.shot).performClick();
        File shot = DahuaJobs.nextSnapshot(5000);
        String text = DahuaJobs.frameText(shot);
        // Drops the date and time, keeping "PTZ pan tilt zoom".
        return text.substring(text.indexOf("PTZ"));
    }
}
