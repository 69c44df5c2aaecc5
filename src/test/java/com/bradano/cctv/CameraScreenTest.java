/*
 * Tests the fullscreen camera screen against one DVR started once for the class, each test opening
 * it from a live board at a given tile. They check titles and frames while swiping, the controls
 * toggled by taps, and that queuing a camera with CctvApp.addCameraToBeClosed clears its live
 * token and freezes its picture. The camera settings are tested on a phone, as an activity, and on
 * an xlarge-land tablet, as a dialog: the shown fields are compared with the DVR's address, port
 * and credentials, every help pop-up is opened, and a new name with PTZ off is saved. Both the
 * stored Camera row and the screen are then checked.
 */
package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.CamSettings;
import com.bradano.cctv.bt.activities.fragments.CameraFullscreenFragment;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.orman.mapper.Model;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.dvr.DvrStandIn;

/** The fullscreen camera: live view, swipe, controls, the camera closer, and the camera settings (phone and tablet). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    /** One DVR for the class: the database, which keeps its port, outlives each test in this JVM. */
    private static DvrStandIn sDvr;
    /**
     * Loaded once from the DVR properties; expected() reads the login and password from it.
     */
    private static Properties sCfg;

    @Before
    public void setUp() throws Exception {
        if (sDvr == null) {
            sCfg = AppRunner.dvrConfig();
            sDvr = DvrStandIn.start(sCfg, 0);
        }
    }

    private static Activity fullscreen(int tile) throws Exception {
        return Ui.fullscreen(Ui.liveBoard(sDvr, sCfg), tile);
    }

    private static String title(Activity camera) {
        return ((TextView) camera.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Draws the view into a new ARGB bitmap of its current size; two captures compared with sameAs
     * tell whether the video changed between them.
     */
    private static Bitmap picture(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    @Test
    public void fullscreenShowsTheTappedCameraLiveAndSwipesBetweenCameras() throws Exception {
        Activity camera = fullscreen(0);
        ViewPager pager = (ViewPager) camera.findViewById(R.id.glview_pager);
        assertEquals("Home - Cam 01", title(camera));
        assertTrue(Ui.awaitFrames(camera, 1, 10000));
        AppRunner.screenshot(camera, new File("target/fullscreen-cam1.png"));

        // A negative half width moves to the next camera and a positive one moves back; each swipe
        // is checked by pager index and title.
        Ui.swipe(camera, pager, -pager.getWidth() / 2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Home - Cam 02", title(camera));
        assertTrue(Ui.awaitFrames(camera, 1, 10000));
        AppRunner.screenshot(camera, new File("target/fullscreen-cam2.png"));

        Ui.swipe(camera, pager, pager.getWidth() / 2);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Home - Cam 01", title(camera));

        // The board button leads back to the board, which must go LIVE again.
        camera.findViewById(R.id.board).performClick();
        Activity board = Ui.next(camera, 3000);
        assertNotNull(Ui.await(board, R.id.board_live_info, "LIVE", 10000));
    }

    @Test
    public void tappingTheVideoHidesThenShowsTheControls() throws Exception {
        Activity camera = fullscreen(0);
        View page = Ui.pagerPage((ViewPager) camera.findViewById(R.id.glview_pager), 0);
        // Two taps on the same page: the first must hide the header and bottom bar and the second
        // show them again, each after 1.5 s of idling.
        assertTrue(Ui.tap(page));
        AppRunner.idle(1500);
        assertEquals(View.GONE, camera.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.bottom_view).getVisibility());
        assertTrue(Ui.tap(page));
        AppRunner.idle(1500);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.bottom_view).getVisibility());
    }

    @Test
    public void theCameraCloserStopsAQueuedCamerasStream() throws Exception {
        Activity camera = fullscreen(0);
        ViewPager pager = (ViewPager) camera.findViewById(R.id.glview_pager);
        // The Camera model of item 0, taken from the adapter's fragment, so its live token can be
        // read directly.
        Camera live = ((CameraFullscreenFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getCamera();
        View view = Ui.liveViews(Ui.pagerPage(pager, 0)).get(0);
        Bitmap before = picture(view);
        AppRunner.idle(1500);
        // The picture must change over 1.5 s, so frames were arriving before the closer runs, and
        // the live token must be set while streaming.
        assertFalse(before.sameAs(picture(view)));
        assertNotNull(live.getLiveToken());

        // Queues the camera for closing. After a second its token must be null and sCamerasToClose
        // empty, so the queue was drained.
        CctvApp.addCameraToBeClosed(live);
        AppRunner.idle(1000);
        assertNull(live.getLiveToken());
        assertTrue(CctvApp.sCamerasToClose.isEmpty());
        // The picture is frozen: a capture 1.5 s later must equal this one.
        Bitmap stopped = picture(view);
        AppRunner.idle(1500);
        assertTrue(stopped.sameAs(picture(view)));
    }

    /**
     * Each pair is a help button id and the string id of the pop-up title it must show; checkHelps
     * walks them in this order.
     */
    private static final int[][] HELPS = {{R.id.sitename_help, R.string.HelpTitleName}, {R.id.ip_help, R.string.HelpTitleIp},
            {R.id.port_help, R.string.HelpTitlePort}, {R.id.login_help, R.string.HelpTitleLogin},
            {R.id.pass_help, R.string.HelpTitlePass}, {R.id.ptz_help, R.string.HelpTitlePtz}};

    /** Name, address, port, login, password and PTZ flag as the settings show them. */
    private static List<String> fields(View settings) {
        // The order matches expected(), and the PTZ flag becomes "true" or "false", so the two
        // lists compare as strings.
        return Arrays.asList(text(settings, R.id.sitename_edit), text(settings, R.id.ip_edit), text(settings, R.id.port_edit),
                text(settings, R.id.login_edit), text(settings, R.id.pass_edit),
                String.valueOf(((Checkable) settings.findViewById(R.id.ptz_toggle)).isChecked()));
    }

    private static String text(View settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static List<String> expected(String name, boolean ptz) {
        // Loopback address and the DVR's dahuaPort, since the DVR listens locally; ptz is passed
        // in because the edit turns the flag off.
        return Arrays.asList(name, "127.0.0.1", String.valueOf(sDvr.dahuaPort()), sCfg.getProperty("login"),
                sCfg.getProperty("password"), String.valueOf(ptz));
    }

    /** Each help button opens its pop-up, which its close button shuts. */
    private static void checkHelps(View settings) throws InterruptedException {
        for (int[] help : HELPS) {
            settings.findViewById(help[0]).performClick();
            AppRunner.idle(100);
            // The most recent dialog shown, here the pop-up just opened by the click.
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            assertEquals(settings.getContext().getString(help[1]), ((TextView) popup.findViewById(R.id.title)).getText().toString());
            popup.findViewById(R.id.close).performClick();
            AppRunner.idle(100);
            assertFalse(popup.isShowing());
        }
    }

    /** Edit, a new name, PTZ off, Save. */
    private static void edit(View settings, String name) throws InterruptedException {
        settings.findViewById(R.id.modify).performClick();
        // The same modify button enters edit mode and then saves. The PTZ click between them turns
        // the flag off, since it starts on.
        Ui.type(settings.findViewById(R.id.sitename_edit), name);
        settings.findViewById(R.id.ptz_toggle).performClick();
        settings.findViewById(R.id.modify).performClick();
        AppRunner.idle(300);
    }

    private static Camera stored(String name) {
        // Scans every Camera row for the name. It returns null when none matches, which the
        // no-camera tests assert.
        for (Camera camera : Model.fetchAll(Camera.class)) {
            if (camera.getmName().equals(name)) {
                return camera;
            }
        }
        return null;
    }

    @Test
    public void phoneSettingsSaveTheNameAndPtzFlagAndShowThemAgain() throws Exception {
        Activity camera = fullscreen(3);
        camera.findViewById(R.id.settings).performClick();
        Activity settings = Ui.next(camera, 3000);
        View screen = settings.getWindow().getDecorView();
        assertEquals(expected("Home - Cam 04", true), fields(screen));
        checkHelps(screen);
        edit(screen, "Gate");
        assertFalse(stored("Gate").ismPtzActivated());
        // Tile 3 is Cam 04, stored with channel 3, and saving a new name keeps that channel.
        assertEquals(3, stored("Gate").getmChannel());

        settings.findViewById(R.id.back).performClick();
        Ui.back(settings, camera, null);
        AppRunner.idle(1500);
        // Back on the camera screen the new name must show and the PTZ control must be gone.
        assertEquals("Gate", title(camera));
        assertEquals(View.GONE, camera.findViewById(R.id.ptz).getVisibility());
        camera.findViewById(R.id.settings).performClick();
        settings = Ui.next(camera, 3000);
        assertEquals(expected("Gate", false), fields(settings.getWindow().getDecorView()));
    }

    /** The camera screen once its settings button is tapped. */
    private static Activity withSettings(Activity camera) throws InterruptedException {
        camera.findViewById(R.id.settings).performClick();
        AppRunner.idle(300);
        return camera;
    }

    /** A finger tap: a disabled view takes none. */
    private static void touch(View view) throws InterruptedException {
        // A raw down and up pair at (1,1) goes through the view's enabled check, whereas
        // performClick would run the listener anyway.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRunner.idle(200);
    }

    /** Modify, a name, Save, on settings that have no camera. */
    private static void tryToEdit(View settings) throws InterruptedException {
        touch(settings.findViewById(R.id.modify));
        Ui.type(settings.findViewById(R.id.sitename_edit), "Gate");
        touch(settings.findViewById(R.id.modify));
    }

    @Test
    public void phoneSettingsWithoutACameraSaveNothing() throws Exception {
        // Started with a bare intent, so the settings screen has no camera to edit.
        Activity settings = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CamSettings.class));
        tryToEdit(settings.getWindow().getDecorView());
        // The screen stays open and no Gate row exists: the save did nothing.
        assertFalse(settings.isFinishing());
        assertNull(stored("Gate"));
    }

    // The camera screen is recreated (a restore) while its settings dialog shows: the dialog comes back without its camera.
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSettingsDialogRecreatedWithTheCameraScreenSavesNothing() throws Exception {
        Activity camera = withSettings(fullscreen(2));
        Map<Activity, ActivityController<?>> screens = ReflectionHelpers.getStaticField(Ui.class, "sScreens");
        // recreate() rebuilds the activity through its controller; the settings dialog fragment is
        // then found by tag on the new activity.
        FragmentActivity again = (FragmentActivity) screens.get(camera).recreate().get();
        AppRunner.idle(500);
        DialogFragment settings = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("CamSettingsDialogTag");
        // The edit is tried in the restored dialog's window and must not store a Gate row.
        tryToEdit(settings.getDialog().getWindow().getDecorView());
        assertNull(stored("Gate"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSettingsDialogSavesNameAndPtzFlagWithTheAddressAndShowsThemAgain() throws Exception {
        Activity camera = withSettings(fullscreen(2));
        Dialog settings = ShadowDialog.getLatestDialog();
        View screen = settings.getWindow().getDecorView();
        assertEquals(expected("Home - Cam 03", true), fields(screen));
        checkHelps(screen);
        edit(screen, "Till");
        assertEquals("Till", title(camera));
        assertEquals(View.GONE, camera.findViewById(R.id.ptz).getVisibility());
        assertFalse(stored("Till").ismPtzActivated());
        // The first Address row must still hold the DVR's loopback address and port after the
        // save.
        Address address = Model.fetchAll(Address.class).get(0);
        assertEquals("127.0.0.1:" + sDvr.dahuaPort(), address.getmIp() + ":" + address.getmPort());

        settings.findViewById(R.id.back).performClick();
        AppRunner.idle(300);
        // Back must close the dialog; reopening it must show the saved name with PTZ off.
        assertFalse(settings.isShowing());
        camera.findViewById(R.id.settings).performClick();
        AppRunner.idle(300);
        assertEquals(expected("Till", false), fields(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }
}
