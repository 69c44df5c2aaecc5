package com.bradano.cctv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradano.cctv.bt.activities.AddActivity;
import com.bradano.cctv.bt.activities.BoardActivity;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.models.Sequence;

import org.robolectric.RuntimeEnvironment;
import org.orman.mapper.MappingSession;
import org.orman.mapper.Model;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import standin.dvr.DvrStandIn;

/** The start of the Dahua jobs: the DVR stand-in, the app from its launcher, the DVR added through AddActivity's form. */
final class DahuaJobs {

    private DahuaJobs() {
    }

    /** Starts the stand-in on cfg and the app, and adds the stand-in DVR at board position 1. */
    static DvrStandIn start(Properties cfg) throws Exception {
        DvrStandIn dvr = DvrStandIn.start(cfg, 0);
        // Every stored row of these models is deleted, so the DVR added below is the only one the
        // app finds.
        if (MappingSession.isSessionStarted()) {
            // The database of an earlier test in this JVM stays open: its rows go.
            for (Class<?> type : new Class<?>[] {BoardItem.class, Sequence.class, Camera.class, Address.class, Equipment.class, Device.class}) {
                for (Object row : Model.fetchAll(type)) {
                    ((Model<?>) row).delete();
                }
            }
        }
        // Written before AppRunner.launch(), so the app starts with both help flags already true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Preferences:OverallHelpShown", true).putBoolean("Preferences:CameraHelpShown", true).commit();
        AppRunner.launch();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
        // The new DVR goes to board position 1.
        add.putExtra(AddActivity.sPosition, 1);
        Activity form = AppRunner.start(add);
        String[] values = {"Home", "127.0.0.1", String.valueOf(dvr.dahuaPort())};
        for (String value : values) {
            // Each pass reads the page current at that moment; the 300 ms idle lets the pager show
            // the next page.
            View page = page(form);
            ((EditText) page.findViewById(R.id.edit)).setText(value);
            page.findViewById(R.id.validate).performClick();
            AppRunner.idle(300);
        }
        // The last page takes login and password together, then one validate.
        View page = page(form);
        ((EditText) page.findViewById(R.id.edit_login)).setText(cfg.getProperty("login"));
        ((EditText) page.findViewById(R.id.edit_pwd)).setText(cfg.getProperty("password"));
        page.findViewById(R.id.validate).performClick();
        for (long end = System.currentTimeMillis() + 15000; !form.isFinishing() && System.currentTimeMillis() < end; ) {
            AppRunner.idle(100);
        }
        return dvr;
    }

    /** The board, as the app opens it after adding a DVR, once its tiles are live. */
    static Activity board() throws Exception {
        Activity board = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), BoardActivity.class));
        // 3 s for the tiles to connect and go live.
        AppRunner.idle(3000);
        return board;
    }

    /** The board's tile (0..3 on the first page): a tap opens the fullscreen camera. */
    static Activity openCamera(Activity board, int tile) throws Exception {
        // The tile-th shown video view in layout order; a tap on its first child opens the camera.
        ViewGroup video = (ViewGroup) shown(board.getWindow().getDecorView(), R.id.video_view, tile);
        video.getChildAt(0).performClick();
        Activity camera = AppRunner.next(3000);
        AppRunner.idle(2000);
        return camera;
    }

    /**
     * The view of the pager's current page; null while that page's fragment has no view.
     */
    static View page(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The n-th shown view with this id, in layout order; null if none. */
    static View shown(View view, int id, int n) {
        // One counter shared by the whole recursion: each shown match takes one from it and the
        // match that finds it at 0 is returned. For n = 2 that is the third match.
        int[] count = {n};
        return find(view, id, count);
    }

    private static View find(View view, int id, int[] count) {
        // The decrement runs only for a shown view with this id, because of short-circuiting; a
        // match that is not the n-th still has its children searched.
        if (view.getId() == id && view.isShown() && count[0]-- == 0) {
            return view;
        }
        // Depth first, children in index order, so "n-th" follows layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, count);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits up to ms for the snapshot screen the app starts, and returns the file it is given. */
    static File nextSnapshot(long ms) throws Exception {
        // Every started intent is taken off the queue; those without the snapshot extra are
        // dropped. Returns null when ms runs out.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.hasExtra("SnapshotActivity:filename")) {
                return new File(intent.getStringExtra("SnapshotActivity:filename"));
            }
            AppRunner.idle(100);
        }
        return null;
    }

    /** The text of a stand-in frame's COM segment: "yyyy-MM-dd HH:mm:ss PTZ pan tilt zoom". */
    static String frameText(File jpeg) throws Exception {
        byte[] b = Files.readAllBytes(jpeg.toPath());
        // The COM segment must come first after SOI: bytes 4-5 are its big-endian length, which
        // counts those two bytes, so the text starts at 6 and is two shorter. Length bytes 0x00
        // 0x1F give 31, so 29 characters.
        return new String(b, 6, ((b[4] & 0xFF) << 8 | (b[5] & 0xFF)) - 2, StandardCharsets.US_ASCII);
    }
}
