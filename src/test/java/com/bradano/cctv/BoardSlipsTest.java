/*
 * Runs the board against one six-channel DVR shared by the class and checks that its page and live
 * state survive disruptions: a connectivity broadcast, a pause just after a network loss, a trip
 * to records and back, and a pause and resume of the fullscreen camera without a stop. Each check
 * waits up to ten seconds for the LIVE label, so a screen that stays stalled fails the test.
 */
package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Properties;

import standin.dvr.DvrStandIn;

/** The board of a 6-channel DVR: its second page kept across a network change and records; the camera paused and resumed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardSlipsTest {
    /**
     * Static so the DVR starts once per JVM: setUp starts it only while this is null.
     */
    private static DvrStandIn sDvr;
    private static Properties sCfg;

    @Before
    public void setUp() throws Exception {
        if (sDvr == null) {
            sCfg = AppRunner.dvrConfig();
            // Sets the channel count to 6 so the board has a second page for a swipe to land on.
            sCfg.setProperty("channels", "6");
            sDvr = DvrStandIn.start(sCfg, 0);
        }
    }

    private static Activity secondPage() throws Exception {
        Activity board = Ui.liveBoard(sDvr, sCfg);
        ViewPager pager = (ViewPager) board.findViewById(R.id.pager);
        Ui.swipe(board, pager, -pager.getWidth() / 2);
        AppRunner.idle(1000);
        // The swipe must end on index 1, the second page.
        assertEquals(1, pager.getCurrentItem());
        return board;
    }

    private static int page(Activity board) throws InterruptedException {
        // The page is read only after this await returns, so it is taken from the settled board.
        Ui.await(board, R.id.board_live_info, "LIVE", 10000);
        return ((ViewPager) board.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void aNetworkChangeKeepsTheSecondPage() throws Exception {
        Activity board = secondPage();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connected Wi-Fi NetworkInfo in the extra, the shape of the platform's connectivity
        // broadcast.
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        // board is reassigned to whatever screen follows the broadcast; that screen must still be
        // on page 1.
        board = Ui.next(board, 5000);
        assertEquals(1, page(board));
    }

    // The network is lost just before the board pauses: the board's delayed answer to it must not run after the pause.
    @Test
    public void aNetworkLossJustBeforeAPauseLeavesTheBoardToItsResume() throws Exception {
        Activity board = Ui.liveBoard(sDvr, sCfg);
        Intent loss = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        loss.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        RuntimeEnvironment.getApplication().sendBroadcast(loss);
        // Runs only the main-looper work due now, without advancing the clock, so any delayed post
        // from the broadcast is still pending when pause is called.
        shadowOf(Looper.getMainLooper()).idle();
        Map<Activity, ActivityController<?>> screens = ReflectionHelpers.getStaticField(Ui.class, "sScreens");
        screens.get(board).pause();
        // The real sleep and the idle let that delayed post come due while the board is paused;
        // only then is it resumed.
        Thread.sleep(1500);
        AppRunner.idle(1000);
        screens.get(board).resume().postResume();
        assertNotNull(Ui.await(board, R.id.board_live_info, "LIVE", 10000));
    }

    @Test
    public void closingRecordsReturnsToTheSecondPage() throws Exception {
        Activity board = secondPage();
        board.findViewById(R.id.record).performClick();
        Activity records = Ui.next(board, 3000);
        AppRunner.idle(2000);
        // A back key on records; the screen that follows must be the board, still on page 1.
        records.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        board = Ui.next(records, 3000);
        assertEquals(1, page(board));
    }

    @Test
    public void theCameraGoesLiveAgainAfterAPauseWithoutStop() throws Exception {
        Activity camera = Ui.fullscreen(Ui.liveBoard(sDvr, sCfg), 0);
        Map<Activity, ActivityController<?>> screens = ReflectionHelpers.getStaticField(Ui.class, "sScreens");
        // Pause then resume with no stop between them, driven through the activity's controller.
        screens.get(camera).pause().resume().postResume();
        AppRunner.idle(1000);
        assertNotNull(Ui.await(camera, R.id.cam_live_info, "LIVE", 10000));
    }
}
