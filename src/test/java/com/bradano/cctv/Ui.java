package com.bradano.cctv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.orman.mapper.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.dvr.DvrStandIn;

/**
 * A user's steps through the app: activities keep their lifecycle as Android runs it (the screen
 * left is paused, the next one shown, then the left one stopped, and destroyed when it finished).
 */
public final class Ui {
    /**
     * Each shown activity maps to its controller so later steps can drive its lifecycle. Entries
     * leave only when destroyed.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> sScreens = new HashMap<>();
    /**
     * The add-stream screen and the form's request are kept from openAddForm until addDvr hands
     * the result back.
     */
    private static Activity sAddStream;
    private static Intent sAddRequest;

    private Ui() {
    }

    /** The README start with the overall and camera help already seen: the board once it shows. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both help screens count as seen before the splash
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Preferences:OverallHelpShown", true)
                .putBoolean("Preferences:CameraHelpShown", true).commit();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity board = next(splash, 10000);
        AppRunner.idle(1500);
        return board;
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must name a component; without one, getComponent() is null and this throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        sScreens.put(screen.get(), screen);
        return screen.get();
    }

    /** Waits up to ms for the activity that from starts and moves to it. */
    public static Activity next(Activity from, long ms) throws Exception {
        Intent intent;
        long end = System.currentTimeMillis() + ms;
        // Each call consumes one started intent, so a start is moved to only once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                // On timeout no lifecycle is touched and the caller gets null.
                return null;
            }
            AppRunner.idle(50);
        }
        ActivityController<? extends Activity> left = sScreens.get(from);
        // The left screen is paused before the next one is created, then stopped, as Android
        // orders it.
        left.pause();
        Activity shown = open(intent);
        leave(from);
        return shown;
    }

    /** from finished (with a result for caller's request, if not null): caller shows again. */
    public static void back(Activity from, Activity caller, Intent request) {
        sScreens.get(from).pause();
        if (request != null) {
            // The result reaches caller before it restarts, so its resume already sees the result.
            shadowOf(caller).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        }
        sScreens.get(caller).restart().start().resume().postResume();
        leave(from);
    }

    /** A horizontal finger swipe across the middle of a view, dx pixels in about 100 ms. */
    public static void swipe(Activity a, View view, int dx) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The swipe is centred on the view. With width 400 at x 0 and dx 200, it runs from 100 to
        // 300. A negative dx swipes left.
        float x = at[0] + view.getWidth() / 2f - dx / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten equal moves 10 ms apart, then the up event at 110 ms.
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppRunner.idle(500);
    }

    private static void leave(Activity from) {
        ActivityController<? extends Activity> left = sScreens.get(from);
        // A screen that is not finishing stays stopped in the map so back() can restart it.
        left.stop();
        if (from.isFinishing()) {
            left.destroy();
            sScreens.remove(from);
        }
    }

    /** Waits up to ms for a shown view with this id and this text (any text if null). */
    public static View await(Activity a, int id, String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        List<View> found;
        do {
            // Idles at least once before looking, even when ms is 0.
            AppRunner.idle(100);
            found = shown(a.getWindow().getDecorView(), id, text);
        } while (found.isEmpty() && System.currentTimeMillis() < end);
        return found.isEmpty() ? null : found.get(0);
    }

    /** How many views under root with this id and text are shown, once that reaches n or ms have passed. */
    public static int awaitCount(View root, int id, String text, int n, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        int count;
        do {
            AppRunner.idle(100);
            count = shown(root, id, text).size();
        } while (count < n && System.currentTimeMillis() < end);
        // The count is returned even if it never reached n.
        return count;
    }

        /** The shown views under root with this id and this text (any text if null). */
    public static List<View> shown(View root, int id, String text) {
        List<View> views = new ArrayList<>();
        // isShown needs the view and all its ancestors visible.
        if (root.isShown() && root.getId() == id && (text == null || AppRunner.texts(root).contains(text))) {
            views.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(shown(((ViewGroup) root).getChildAt(i), id, text));
            }
        }
        return views;
    }

    /** Taps into an edit field and types the text. */
    public static void type(View field, String text) {
        field.requestFocus();
        ((EditText) field).setText(text);
    }

    /** Phone: board edit mode, an empty tile's add button, "add a device": the add form. */
    public static Activity openAddForm(Activity board) throws Exception {
        board.findViewById(R.id.edit).performClick();
        await(board, R.id.add_cam_btn, null, 3000).performClick();
        sAddStream = next(board, 3000);
        sAddStream.findViewById(R.id.add_equipment).performClick();
        Activity form = next(sAddStream, 3000);
        sAddRequest = shadowOf(sAddStream).getNextStartedActivityForResult().intent;
        return form;
    }

    /** Tablet: board edit mode, an empty tile's add button, "add a device" in the popup: the add dialog. */
    public static Dialog openAddDialog(Activity board) throws Exception {
        board.findViewById(R.id.edit).performClick();
        await(board, R.id.add_cam_btn, null, 3000).performClick();
        AppRunner.idle(300);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_equipment).performClick();
        AppRunner.idle(500);
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the add form's pages (name, address, port, then login and password) and connects. */
    public static void fillAddForm(ViewPager pager, String name, int port, String login, String pwd)
            throws InterruptedException {
        // Three pages, one field each, with the address fixed at 127.0.0.1.
        String[] fields = {name, "127.0.0.1", String.valueOf(port)};
        for (int page = 0; page < fields.length; page++) {
            type(pagerPage(pager, page).findViewById(R.id.edit), fields[page]);
            AppRunner.idle(200);
            pagerPage(pager, page).findViewById(R.id.validate).performClick();
            AppRunner.idle(300);
        }
        // The credentials page follows the three single-field pages.
        View credentials = pagerPage(pager, fields.length);
        type(credentials.findViewById(R.id.edit_login), login);
        type(credentials.findViewById(R.id.edit_pwd), pwd);
        AppRunner.idle(200);
        credentials.findViewById(R.id.validate).performClick();
    }

    /** Adds the DVR through the form (the dialog on a tablet) from the board: the board it comes back to. */
    public static Activity addDvr(Activity board, String name, int port, Properties cfg) throws Exception {
        // On a tablet the dialog's board starts the next board itself. On a phone the form must
        // finish and return its result to the add-stream screen first.
        if (CctvUtils.isTablet(board)) {
            Dialog dialog = openAddDialog(board);
            fillAddForm((ViewPager) dialog.findViewById(R.id.pager), name, port, cfg.getProperty("login"), cfg.getProperty("password"));
            board = next(board, 20000);
            AppRunner.idle(1500);
            return board;
        }
        Activity form = openAddForm(board);
        fillAddForm((ViewPager) form.findViewById(R.id.pager), name, port, cfg.getProperty("login"), cfg.getProperty("password"));
        long end = System.currentTimeMillis() + 20000;
        while (!form.isFinishing() && System.currentTimeMillis() < end) {
            AppRunner.idle(100);
        }
        back(form, sAddStream, sAddRequest);
        board = next(sAddStream, 3000);
        AppRunner.idle(1500);
        return board;
    }

    /** A finger tap on the first view under root (root included) that takes clicks. */
    public static boolean tap(View root) {
        // Parent before children, depth first; the first view with a click listener takes the tap.
        if (root.hasOnClickListeners()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The live views shown under root. */
    public static List<BasicGLSurfaceView> liveViews(View root) {
        List<BasicGLSurfaceView> views = new ArrayList<>();
        if (root instanceof BasicGLSurfaceView && root.isShown()) {
            views.add((BasicGLSurfaceView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(liveViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    /**
     * The app started with the DVR stored, its tiles live. If none is stored yet, the DVR is added
     * through the form first, then the app left (back key) and started again.
     */
    public static Activity liveBoard(DvrStandIn dvr, Properties cfg) throws Exception {
        Activity board = launch();
        // The database outlives a test, so the form runs only while no equipment is stored.
        if (Model.fetchAll(Equipment.class).isEmpty()) {
            board = addDvr(board, "Home", dvr.dahuaPort(), cfg);
            // The board finishes itself on back; close then pauses, stops and destroys it before
            // the fresh launch.
            board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            close(board);
            board = launch();
        }
        await(board, R.id.board_live_info, "LIVE", 10000);
        return board;
    }

    /** Taps a tile of the board: the fullscreen camera once it is live. */
    public static Activity fullscreen(Activity board, int tile) throws Exception {
        liveViews(board.getWindow().getDecorView()).get(tile).performClick();
        Activity camera = next(board, 3000);
        await(camera, R.id.cam_live_info, "LIVE", 10000);
        return camera;
    }

    /** The user leaves a screen that finished by itself (back key): it is paused, stopped and destroyed. */
    public static void close(Activity finished) {
        // Throws if the screen was never opened through this class.
        sScreens.remove(finished).pause().stop().destroy();
    }

    /** Waits up to ms for n live views on screen to show a picture (their centre drawn, not black). */
    public static boolean awaitFrames(Activity a, int n, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            AppRunner.idle(200);
            View root = a.getWindow().getDecorView();
            // Root must be laid out; createBitmap rejects a width or height of 0.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            int drawn = 0;
            for (View view : liveViews(root)) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                int x = at[0] + view.getWidth() / 2;
                int y = at[1] + view.getHeight() / 2;
                // Only a centre inside the drawing counts, and any RGB other than 0 counts as a
                // picture, whatever its alpha.
                if (x >= 0 && x < shot.getWidth() && y >= 0 && y < shot.getHeight() && (shot.getPixel(x, y) & 0xFFFFFF) != 0) {
                    drawn++;
                }
            }
            // Checked after each drawing, so one last look happens at the deadline.
            if (drawn >= n || System.currentTimeMillis() > end) {
                return drawn >= n;
            }
        }
    }

    /** The view of a pager's page (pages are laid out side by side, one pager width each). */
    public static View pagerPage(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // With a pager width of 480, page 2 is the child whose left is 960. Returns null when
            // that page is not among the children.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
