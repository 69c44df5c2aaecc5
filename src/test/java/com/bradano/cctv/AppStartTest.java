/*
 * Launches the app through AppRunner as Android would and checks the first run. launch returns the
 * board after the splash, and the next started activity must be the overall help with six pages,
 * after which a preference records it as shown. A second launch in the same test must start
 * nothing more. The second test rebuilds the help from its saved state and looks for its first
 * page title among the shown texts.
 */
package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.bradano.cctv.bt.activities.BoardActivity;
import com.bradano.cctv.bt.activities.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README start: splash, then the empty board with its page indicator; the overall help on first run only. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void boardShowsAndOverallHelpOpensOnFirstRunOnly() throws Exception {
        Activity board = AppRunner.launch();
        assertTrue(board instanceof BoardActivity);
        AppRunner.idle(1500);
        ViewPager pager = (ViewPager) board.findViewById(R.id.pager);
        // The empty board has a single page.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(board.findViewById(R.id.indicator).isShown());

        Activity help = AppRunner.next(3000);
        assertTrue(help instanceof HelpActivity);
        assertTrue(help.getIntent().getBooleanExtra(HelpActivity.HELP_OVERALL, false));
        assertEquals(6, ((ViewPager) help.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(help).getBoolean("Preferences:OverallHelpShown", false));

        assertTrue(AppRunner.launch() instanceof BoardActivity);
        AppRunner.idle(1500);
        // Null means the relaunch queued no activity within the idle, so the help did not open a
        // second time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // The system brings the help back after the process died in the background: its page shows again.
    @Test
    public void overallHelpComesBackAfterProcessDeath() throws Exception {
        AppRunner.launch();
        AppRunner.idle(1500);
        // restore saves the help's instance state into a bundle and builds a new activity from it
        // with the same intent.
        Activity help = AppRunner.restore(AppRunner.next(3000));
        AppRunner.idle(500);
        assertTrue(AppRunner.texts(help.getWindow().getDecorView()).contains(help.getString(R.string.helpindex0title)));
    }
}
