package com.bradano.cctv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradano.cctv.bt.activities.dialogs.AddFormDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Drives the app in Robolectric as Android would: the launcher from the manifest, then each started activity. */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * Reads the path relative to the working directory; a missing file throws instead of giving
     * empty properties.
     */
    public static Properties dvrConfig() throws Exception {
        Properties cfg = new Properties();
        try (InputStream in = new FileInputStream("stubs/dvr/dvr.properties")) {
            cfg.load(in);
        }
        return cfg;
    }

    /** Idles the main looper (and its delayed posts) for about ms while worker threads run. */
    public static void idle(long ms) throws InterruptedException {
        // Looper time runs ahead of wall time: each round takes at least 20 ms but moves the
        // looper 50 ms, so idle(500) can advance it by up to about 25 × 50 = 1250 ms.
        long end = System.currentTimeMillis() + ms;
        // The loop runs at least once, even for ms of zero or less.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the activity an intent names, through its whole visible lifecycle. */
    public static Activity start(Intent intent) throws Exception {
        // The intent must name its component; an implicit one has none, and a class that is not an
        // Activity throws here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The system brings the activity back after the process died in the background: a new one from its saved state. */
    public static Activity restore(Activity activity) throws Exception {
        Bundle state = new Bundle();
        // onSaveInstanceState is protected, hence the reflective call; the old activity is left as
        // it is.
        ReflectionHelpers.callInstanceMethod(activity, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        return Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    /** Waits up to ms for the next activity that the app starts, and starts it. */
    public static Activity next(long ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + ms;
        Intent intent;
        // Each call takes one intent off the queue, so activities start in the order the app
        // started them; after ms this gives null, which callers must handle.
        while ((intent = shadowOf(app).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                return null;
            }
            idle(50);
        }
        return start(intent);
    }

    /** The launcher activity of the manifest, then the activity it opens (the splash opens the board). */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's own instance is dropped; launch() gives null if it starts nothing within
        // 10 s.
        start(launcher);
        Activity board = next(10000);
        idle(500);
        return board;
    }

    /** Tablet, first run: the help's pages, then its "install" button: the board opens with the add dialog. */
    public static AddFormDialog firstRunAddDialog() throws Exception {
        launch();
        idle(1500);
        Activity help = next(3000);
        ViewPager helpPages = (ViewPager) help.findViewById(R.id.pager);
        // The overall help has 6 pages (AppStartTest checks this), so five Next clicks reach the
        // last one.
        for (int i = 0; i < 5; i++) {
            help.findViewById(R.id.next).performClick();
        }
        // ViewPager holds only pages near the current one as children; every child must contain
        // R.id.install, or this throws.
        for (int i = 0; i < helpPages.getChildCount(); i++) {
            View install = helpPages.getChildAt(i).findViewById(R.id.install);
            if (install.getVisibility() == View.VISIBLE) {
                install.performClick();
            }
        }
        FragmentActivity board = (FragmentActivity) next(3000);
        idle(500);
        // This is null if no dialog shows under that tag.
        return (AddFormDialog) board.getSupportFragmentManager().findFragmentByTag(AddFormDialog.ADD_FORM_DIALOG);
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file needs a parent directory; a bare file name throws here.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks the ancestors, so texts inside hidden parents are skipped, and so
        // are empty texts.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
