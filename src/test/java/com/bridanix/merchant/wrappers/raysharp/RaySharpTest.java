package com.bridanix.merchant.wrappers.raysharp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.bradano.cctv.AppRunner;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.AddActivity;
import com.bradano.cctv.bt.activities.BoardActivity;
import com.bradano.cctv.bt.activities.PlaybackActivity;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.ui.JoystickView;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bridanix.merchant.wrappers.raysharp.manage.VideoViewerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.orman.mapper.Model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import standin.dvr.DvrStandIn;

/** The RaySharp jobs as a user runs them, against the DVR stand-in's RaySharp front (RSIOSNet stand-in). */
@RunWith(RobolectricTestRunner.class)
public class RaySharpTest {
    private Properties mCfg;
    private DvrStandIn mDvr;

    @Before
    public void setUp() throws Exception {
        mCfg = AppRunner.dvrConfig();
        // Two recordings in the first hour of channel 1, so its records open a sub-list with previous/next.
        mCfg.setProperty("record.1", "01:00-01:20/0,01:30-02:00/1,14:00-15:00/1");
        // Five presets; the first, 0/0/1, matches the starting position the PTZ test expects, and
        // the third, 180/-20/2, is the one it calls.
        mCfg.setProperty("ptz.presets", "0/0/1,90/0/1,180/-20/2,270/10/1,45/30/4");
        mDvr = DvrStandIn.start(mCfg, 0, 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Preferences:OverallHelpShown", true).putBoolean("Preferences:CameraHelpShown", true).commit();
        // The mapping session outlives a test in this sandbox: start each test with no stored DVR.
        CctvUtils.startMappingIfNeeded(RuntimeEnvironment.getApplication());
        // Rows of each model are deleted in this listed order.
        for (Class<?> model : new Class<?>[] {BoardItem.class, Camera.class, Address.class, Equipment.class, Device.class}) {
            for (Object row : Model.fetchAll(model)) {
                ((Model<?>) row).delete();
            }
        }
        // Launched after the wipe, so the board comes up with no DVR.
        AppRunner.launch();
    }

    @After
    public void tearDown() {
        mDvr.close();
    }

    @Test
    public void addDvrAtRaySharpPort() throws Exception {
        Activity form = add(mCfg.getProperty("password"));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List<Device> devices = Model.fetchAll(Device.class);
        assertEquals(1, devices.size());
        // "0C" is the vendor UID stored for the RaySharp DVR.
        assertEquals("0C", devices.get(0).getmVendorUID());
        List<Camera> cameras = Model.fetchAll(Camera.class);
        assertEquals(4, cameras.size());
        assertEquals("Shop - Cam 04", cameras.get(3).getmName());
        // Camera names count from 01 while channels count from 0: "Shop - Cam 04" is channel 3.
        assertEquals(3, cameras.get(3).getmChannel());
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        // add() stops waiting as soon as an alert shows, so the form is checked while it is still
        // open.
        Activity form = add("wrong");
        assertFalse(form.isFinishing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(form.getString(R.string.AddFormPopupErrorContent), shadowOf(error).getMessage().toString());
        // A failed login stores no cameras.
        assertTrue(Model.fetchAll(Camera.class).isEmpty());
    }

    @Test
    public void boardTilesLiveAfterLogin() throws Exception {
        add(mCfg.getProperty("password"));
        // The app started again logs in from the board.
        board().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Activity board = AppRunner.launch();
        AppRunner.idle(3000);
        for (int tile = 0; tile < 4; tile++) {
            // Each of the four tiles shows its live info and hides its connect view.
            assertEquals(View.VISIBLE, tile(board, tile).findViewById(R.id.board_live_info).getVisibility());
            assertEquals(View.GONE, tile(board, tile).findViewById(R.id.board_live_connect).getVisibility());
        }
    }

    @Test
    public void channelTheDvrLacksShowsNoSignal() throws Exception {
        add(mCfg.getProperty("password"));
        Camera last = Model.fetchAll(Camera.class).get(3);
        last.setmChannel(6);
        last.update();
        Activity board = board();
        assertEquals(View.VISIBLE, tile(board, 0).findViewById(R.id.board_live_info).getVisibility());
        // The fourth tile's flipper shows child 1, while tile 0 stays live.
        assertEquals(1, ((ViewFlipper) tile(board, 3).findViewById(R.id.boardItemViewFlipper)).getDisplayedChild());
    }

    @Test
    public void fullscreenPtzMovesZoomsAndCallsPresets() throws Exception {
        add(mCfg.getProperty("password"));
        ((ViewGroup) tile(board(), 0).findViewById(R.id.video_view)).getChildAt(0).performClick();
        Activity camera = AppRunner.next(3000);
        AppRunner.idle(2000);
        JoystickView joystick = (JoystickView) camera.findViewById(R.id.ptz);
        // The click shows the PTZ control; idle time lets it appear before drawing.
        joystick.performClick();
        AppRunner.idle(1000);
        // The joystick finds its centre when drawn, as the screen does before a touch.
        camera.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888)));
        assertArrayEquals(new int[] {0, 0, 1}, mDvr.ptzPosition(0));

        // Holding 40 px right of centre for a second pans right but stays below the 90 of the next
        // preset, with tilt unchanged.
        hold(joystick, 40, 0, 1000);
        int[] right = mDvr.ptzPosition(0);
        assertTrue(right[0] > 0 && right[0] < 90 && right[1] == 0);
        AppRunner.idle(500);
        // The position must not change after release, so the movement stops when the touch ends.
        assertArrayEquals(right, mDvr.ptzPosition(0));
        // With only 5 px across and 40 px up, pan stays where it was and tilt rises above 0.
        hold(joystick, 5, -40, 1000);
        assertEquals(right[0], mDvr.ptzPosition(0)[0]);
        assertTrue(mDvr.ptzPosition(0)[1] > 0);

        camera.findViewById(R.id.zoom_in).performClick();
        AppRunner.idle(500);
        camera.findViewById(R.id.zoom_in).performClick();
        AppRunner.idle(500);
        camera.findViewById(R.id.zoom_out).performClick();
        AppRunner.idle(500);
        // Zoom starts at 1 (preset 0/0/1); two steps in and one out give 1 + 1 + 1 - 1 = 2.
        assertEquals(2, mDvr.ptzPosition(0)[2]);

        camera.findViewById(R.id.positions).performClick();
        // The presets list sits in the popup window that the positions button opens.
        ListView presets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.positions);
        // Item 2 is the third preset, so the camera goes to 180/-20/2.
        presets.performItemClick(null, 2, 2);
        AppRunner.idle(500);
        assertArrayEquals(new int[] {180, -20, 2}, mDvr.ptzPosition(0));
    }

    /** Run in a zone half an hour off the hour, so the shown time must take the whole zone offset. */
    @Test
    public void recordsOfADayPlayPauseSeekNextPrevious() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped for the test and restored in finally, so later tests keep
        // the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            recordsOfADay();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void recordsOfADay() throws Exception {
        add(mCfg.getProperty("password"));
        ((ViewGroup) tile(board(), 0).findViewById(R.id.video_view)).getChildAt(0).performClick();
        Activity camera = AppRunner.next(3000);
        AppRunner.idle(1000);
        camera.findViewById(R.id.records).performClick();
        Activity records = AppRunner.next(3000);
        // Idle time lets the records list load.
        AppRunner.idle(4000);
        View rec = shown(records.getWindow().getDecorView(), R.id.rec);
        View list = rec;
        // Walks up from the first shown record to the ListView that holds it, whose tag carries
        // the day as MM/dd/yyyy.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        // Reformatted as yyyy-MM-dd so it can prefix the times that playing() returns.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("MM/dd/yyyy").parse((String) list.getTag()));
        rec.performClick();
        AppRunner.idle(500);
        ListView sub = (ListView) records.findViewById(R.id.sequences_sublist);
        // The two sub-list entries are 01:00-01:20 and 01:30-02:00.
        assertEquals(2, sub.getCount());
        sub.performItemClick(sub.getChildAt(0), 0, 0);
        PlaybackActivity play = (PlaybackActivity) AppRunner.next(3000);

        String first = playing(play, 3000);
        // The time must fall within the first ten seconds of 01:00, the first recording's start.
        assertTrue(first, first.startsWith(day + " 01:00:0"));
        String later = playing(play, 1500);
        // Comparing the strings is enough, because the format has a fixed width and is ordered
        // from year down to seconds.
        assertTrue(later.compareTo(first) > 0);

        play.findViewById(R.id.playback_play).performClick();
        // The play button now pauses: two reads 1.5 s apart must match.
        String paused = playing(play, 1000);
        assertEquals(paused, playing(play, 1500));

        SeekBar bar = (SeekBar) play.findViewById(R.id.playback_slider);
        // The listener is called directly as a user move; progress 50 lands at 01:10, halfway
        // through the 20-minute recording from 01:00.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        play.findViewById(R.id.playback_play).performClick();
        assertTrue(playing(play, 1500).startsWith(day + " 01:10:0"));
        // The bar keeps the user's progress after playback resumes.
        assertEquals(50, bar.getProgress());

        play.findViewById(R.id.playback_forward).performClick();
        // Forward jumps to the next recording at 01:30, and backward returns to 01:00.
        assertTrue(playing(play, 2500).startsWith(day + " 01:30:0"));
        play.findViewById(R.id.playback_backward).performClick();
        assertTrue(playing(play, 2500).startsWith(day + " 01:00:0"));
    }

    @Test
    public void backOnTheBoardLogsOut() throws Exception {
        add(mCfg.getProperty("password"));
        Activity board = board();
        VideoViewerManager manager = VideoViewerManager.getInstance();
        // The DVR id is looked up by host before logout, so the same id can be checked once the
        // device info is gone.
        int dvrId = manager.getDeviceInfo("127.0.0.1").getDvrId();
        assertEquals(4, manager.getChannelNum(dvrId));
        board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(500);
        // After back, the host has no device info and the old id has no channels.
        assertNull(manager.getDeviceInfo("127.0.0.1"));
        assertEquals(0, manager.getChannelNum(dvrId));
    }

    @Test
    public void aDvrKeepsItsIdWhenAnEarlierOneLogsOut() {
        VideoViewerManager manager = VideoViewerManager.getInstance();
        // Ids are handed out per host.
        int first = manager.getDvrId("first.example"), second = manager.getDvrId("second.example");
        manager.logout(first);
        // Logging out the first DVR leaves the second one's id unchanged, and a new host gets an
        // id different from it.
        assertEquals(second, manager.getDvrId("second.example"));
        assertNotEquals(second, manager.getDvrId("third.example"));
    }

    /** Fills AddActivity's form (opened for board position 1) with the stand-in's RaySharp port. */
    private Activity add(String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
        intent.putExtra(AddActivity.sPosition, 1);
        Activity form = AppRunner.start(intent);
        for (String value : new String[] {"Shop", "127.0.0.1", String.valueOf(mDvr.raysharpPort())}) {
            View page = page(form);
            ((EditText) page.findViewById(R.id.edit)).setText(value);
            page.findViewById(R.id.validate).performClick();
            AppRunner.idle(300);
        }
        View page = page(form);
        ((EditText) page.findViewById(R.id.edit_login)).setText(mCfg.getProperty("login"));
        ((EditText) page.findViewById(R.id.edit_pwd)).setText(password);
        page.findViewById(R.id.validate).performClick();
        // Waits at most 15 seconds, stopping early when the form finishes or when an alert, such
        // as the login error, appears.
        for (long end = System.currentTimeMillis() + 15000; !form.isFinishing() && System.currentTimeMillis() < end; ) {
            AppRunner.idle(100);
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                break;
            }
        }
        return form;
    }

    private static View page(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The current page is taken from the adapter by the pager's current index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The board as the app opens it after adding a DVR, once its tiles had time to go live. */
    private static Activity board() throws Exception {
        // Started directly rather than through the launcher; three seconds of idle time let its
        // tiles connect.
        Activity board = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), BoardActivity.class));
        AppRunner.idle(3000);
        return board;
    }

    private static View tile(Activity board, int n) throws Exception {
        // Looks up the id field board_item_n by reflection, so n must have a matching id in R.id.
        return board.findViewById(R.id.class.getField("board_item_" + n).getInt(null));
    }

    /** The playing time the playback screen shows after ms, "yyyy-MM-dd HH:mm:ss". */
    private static String playing(PlaybackActivity play, long ms) throws Exception {
        AppRunner.idle(ms);
        // A null playing date means playback has not started yet.
        assertNotNull(play.getPlayingDate());
        Date date = play.getPlayingDate().getRaysharpDate();
        // Formatted in the default time zone, which recordsOfADayPlayPauseSeekNextPrevious sets to
        // Asia/Kolkata.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static void hold(JoystickView joystick, int dx, int dy, long ms) throws Exception {
        // The offsets are measured from the joystick's centre, which is known only after layout.
        float x = joystick.getWidth() / 2f + dx, y = joystick.getHeight() / 2f + dy;
        long down = SystemClock.uptimeMillis();
        joystick.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRunner.idle(ms);
        // The up event shares the down event's downTime and is stamped with the current uptime, so
        // the gesture lasts ms.
        joystick.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.idle(300);
    }

    /** The first shown view with this id, in layout order. */
    private static View shown(View view, int id) {
        // Searches depth first in child order; a view matches only if it has the id and is shown.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
