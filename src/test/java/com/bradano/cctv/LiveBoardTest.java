package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.models.Equipment;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import standin.dvr.DvrStandIn;

/** The board of a stored 6-channel DVR: live tiles on two pages, network change, no signal, logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveBoardTest {
    /** One DVR for the class: the database, which keeps its port, outlives each test in this JVM. */
    private static DvrStandIn sDvr;
    private static Properties sCfg;

    @Before
    public void setUp() throws Exception {
        if (sDvr == null) {
            sCfg = AppRunner.dvrConfig();
            sCfg.setProperty("channels", "6");
            sDvr = DvrStandIn.start(sCfg, 0);
        }
    }

    /**
     * Counts the shown "LIVE" labels on a page.
     */
    private static int live(View page) {
        return Ui.shown(page, R.id.board_live_info, "LIVE").size();
    }

    @Test
    public void tilesGoLiveAndTheSecondPageSwipesIn() throws Exception {
        Activity board = Ui.liveBoard(sDvr, sCfg);
        ViewPager pager = (ViewPager) board.findViewById(R.id.pager);
        assertTrue(Ui.awaitFrames(board, 4, 10000));
        // Labels in layout order: each tile's status, then its title; the first page holds cameras
        // 1 to 4.
        assertEquals(Arrays.asList("LIVE", "Home - Cam 01", "LIVE", "Home - Cam 02", "LIVE", "Home - Cam 03", "LIVE",
                "Home - Cam 04"), AppRunner.texts(Ui.pagerPage(pager, 0)));
        AppRunner.screenshot(board, new File("target/board-page1.png"));

        // A drag of half the pager's width to the left brings page 1, which holds the remaining
        // two of the six channels.
        Ui.swipe(board, pager, -pager.getWidth() / 2);
        assertEquals(1, pager.getCurrentItem());
        long end = System.currentTimeMillis() + 10000;
        // Polls until both tiles on page 1 show LIVE, for at most 10 s.
        while (live(Ui.pagerPage(pager, 1)) < 2 && System.currentTimeMillis() < end) {
            AppRunner.idle(100);
        }
        assertEquals(Arrays.asList("LIVE", "Home - Cam 05", "LIVE", "Home - Cam 06"), AppRunner.texts(Ui.pagerPage(pager, 1)));
        assertTrue(Ui.awaitFrames(board, 2, 10000));
        AppRunner.screenshot(board, new File("target/board-page2.png"));
    }

    @Test
    public void networkChangeLogsInAgainAndTilesGoLive() throws Exception {
        Activity board = Ui.liveBoard(sDvr, sCfg);
        // The token from before the broadcast, kept to compare identity afterwards.
        Object before = CctvApp.sEquipmentList.get(0).getLoginToken();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A CONNECTED Wi-Fi NetworkInfo, carried as the CONNECTIVITY_ACTION extra.
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        // The board in use after the broadcast is the activity that follows the old one.
        board = Ui.next(board, 5000);
        // The old login handle is no longer in the SDK's device list.
        assertFalse(CManager.instance().getDeviceMdl().containDevice((AV_HANDLE) before));
        Ui.await(board, R.id.board_live_info, "LIVE", 10000);
        // All four tiles of page 0 must reach LIVE, not just the first.
        assertEquals(4, Ui.awaitCount(Ui.pagerPage((ViewPager) board.findViewById(R.id.pager), 0), R.id.board_live_info, "LIVE", 4, 10000));
        assertTrue(Ui.awaitFrames(board, 4, 10000));
        Object after = CctvApp.sEquipmentList.get(0).getLoginToken();
        assertNotNull(after);
        // A new login object, not the old one reused.
        assertNotSame(before, after);
    }

    // A stream without a view hands its data to the data listener; stopped once, it is stopped.
    @Test
    public void aStreamWithoutAViewStopsOnce() throws Exception {
        Ui.liveBoard(sDvr, sCfg);
        AtomicInteger data = new AtomicInteger();
        AV_IN_RealPlay in = new AV_IN_RealPlay();
        in.nChannelID = 5;
        // Counts each data callback for the stream.
        in.dataListener = (handle, buffer, offset, length, info, user) -> data.incrementAndGet();
        AV_HANDLE live = AVNetSDK.AV_RealPlay((AV_HANDLE) CctvApp.sEquipmentList.get(0).getLoginToken(), in, new AV_OUT_RealPlay());
        assertNotNull(live);
        // Polls for up to 5 s until the first data arrives.
        for (long end = System.currentTimeMillis() + 5000; data.get() == 0 && System.currentTimeMillis() < end; ) {
            AppRunner.idle(100);
        }
        assertTrue(data.get() > 0);
        // The first stop succeeds and returns true.
        assertTrue(AVNetSDK.AV_StopRealPlay(live));
        assertFalse("a second stop sends no second close", AVNetSDK.AV_StopRealPlay(live));
    }

    @Test
    public void leavingTheBoardLogsOut() throws Exception {
        Activity board = Ui.liveBoard(sDvr, sCfg);
        Object token = CctvApp.sEquipmentList.get(0).getLoginToken();
        assertTrue(CManager.instance().getDeviceMdl().containDevice((AV_HANDLE) token));
        // The back key alone finishes the board.
        board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(board.isFinishing());
        // After closing, the login handle has left the SDK and the app's equipment list is empty.
        Ui.close(board);
        assertFalse(CManager.instance().getDeviceMdl().containDevice((AV_HANDLE) token));
        assertTrue(CctvApp.sEquipmentList.isEmpty());
    }

    // Two requests for the DVR's connection (two board pages) before the first one ends: both get its result.
    @Test
    public void aSecondConnectRequestWhileConnectingGetsTheResult() throws Exception {
        Ui.liveBoard(sDvr, sCfg);
        Equipment dvr = CctvApp.sEquipmentList.get(0);
        // Disconnected first, so both requests below have to connect again.
        dvr.disconnect();
        List<String> results = new ArrayList<>();
        // Tile 0 and tile 4 (the first tile of each page) each record their tile and whether a
        // token came back.
        CctvApp.sConnectEquipments((token, tile) -> results.add(tile + " " + (token[0] != null)), dvr, 0);
        CctvApp.sConnectEquipments((token, tile) -> results.add(tile + " " + (token[0] != null)), dvr, 4);
        AppRunner.idle(3000);
        // Both callbacks arrive, in request order, each with a token.
        assertEquals("[0 true, 4 true]", results.toString());
    }

    @Test
    public void aDvrThatCannotBeReachedShowsNoSignal() throws Exception {
        Activity board = Ui.liveBoard(sDvr, sCfg);
        board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.close(board);
        // Saved so the restart uses the same port the stored DVR points at.
        int port = sDvr.dahuaPort();
        // The closed instance; the finally block compares sDvr with it.
        DvrStandIn off = sDvr;
        off.close();
        try {
            board = Ui.launch();
            Ui.await(board, R.id.board_live_info_error, "NO SIGNAL", 15000);
            View page = Ui.pagerPage((ViewPager) board.findViewById(R.id.pager), 0);
            assertEquals(4, Ui.awaitCount(page, R.id.board_live_info_error, "NO SIGNAL", 4, 15000));
            assertEquals(0, live(page));
            AppRunner.screenshot(board, new File("target/board-no-signal.png"));

            // The DVR is back: a tap on a no-signal tile connects again.
            sDvr = DvrStandIn.start(sCfg, port);
            // Text null picks the first shown no-signal layout of the page.
            Ui.shown(page, R.id.no_signal_layout, null).get(0).performClick();
            assertNotNull(Ui.await(board, R.id.board_live_info, "LIVE", 10000));
        } finally {
            // If the try body failed before the restart, sDvr is still the closed instance and is
            // started again here for the tests that follow.
            if (sDvr == off) {
                sDvr = DvrStandIn.start(sCfg, port);
            }
        }
    }
}
