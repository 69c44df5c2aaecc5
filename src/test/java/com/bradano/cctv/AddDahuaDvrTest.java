/*
 * Each test starts DvrStandIn from the configuration, maps the database and deletes every stored
 * row of the five models. It then drives the screens through the Ui and AppRunner helpers and
 * checks the rows that result. assertStoredAndLive holds the shared success checks and
 * assertFailureStoresNoCamera the shared failure checks. Tests with the xlarge-land qualifier use
 * the tablet dialog and popup; the rest use the phone form and camera list screens. Results arrive
 * asynchronously, so most waits poll AppRunner.idle against a deadline instead of asserting
 * straight away.
 */
package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.AddActivity;
import com.bradano.cctv.bt.activities.dialogs.AddFormDialog;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.utils.CctvUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import standin.dvr.DvrStandIn;

/** Adding a Dahua DVR through the form (phone) and the dialog (tablet), its failures, and deleting its cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDahuaDvrTest {
    /**
     * Configuration properties that supply the login, password and channel count used to fill the
     * form and to build the expected rows.
     */
    private Properties mCfg;
    /**
     * Started anew in setUp and closed in tearDown. dahuaPort gives the port the form connects to.
     */
    private DvrStandIn mDvr;

    @Before
    public void setUp() throws Exception {
        mCfg = AppRunner.dvrConfig();
        mDvr = DvrStandIn.start(mCfg, 0);
        // The database outlives each test in this JVM: every test starts without a stored DVR.
        CctvUtils.startMappingIfNeeded(RuntimeEnvironment.getApplication());
        // Rows that point at others are deleted before the rows they point at: board items, then
        // cameras, then addresses, then equipment, then devices.
        for (Class<?> model : Arrays.asList(BoardItem.class, Camera.class, Address.class, Equipment.class, Device.class)) {
            for (Object row : Model.fetchAll(model)) {
                ((Model<?>) row).delete();
            }
        }
    }

    @After
    public void tearDown() {
        mDvr.close();
    }

    private void assertStoredAndLive(Activity board, String name) throws Exception {
        int channels = Integer.parseInt(mCfg.getProperty("channels"));
        Equipment equipment = Model.fetchAll(Equipment.class).get(0);
        // Comparing lists means one failure message shows all four stored values together.
        assertEquals(Arrays.asList(name, mCfg.getProperty("login"), mCfg.getProperty("password"), "08"), Arrays.asList(
                equipment.getmName(), equipment.getmLogin(), equipment.getmPassword(), equipment.getmDevice().getmVendorUID()));
        Address address = Model.fetchAll(Address.class).get(0);
        assertEquals("127.0.0.1:" + mDvr.dahuaPort(), address.getmIp() + ":" + address.getmPort());
        List<BoardItem> items = Model.fetchAll(BoardItem.class);
        assertEquals(channels, items.size());
        // Positions count from 1 and channels from 0. The name adds a literal "0" before the
        // position, so i = 0 under Home gives "Home - Cam 01", and i = 9 would give "Cam 010".
        for (int i = 0; i < channels; i++) {
            Camera camera = items.get(i).getmCamera();
            assertEquals(i + 1, items.get(i).getmPosition());
            assertEquals(name + " - Cam 0" + (i + 1), camera.getmName());
            assertEquals(i, camera.getmChannel());
            assertEquals(equipment.getmId(), camera.getmEquipment().getmId());
        }
        // One device, one equipment and one address are expected, with one camera per channel.
        assertEquals(Arrays.asList(1, 1, 1, channels), Arrays.asList(Model.fetchAll(Device.class).size(),
                Model.fetchAll(Equipment.class).size(), Model.fetchAll(Address.class).size(), Model.fetchAll(Camera.class).size()));
        // Waits up to 10 s for the live labels: four must read LIVE and awaitFrames must succeed
        // within the same limit.
        assertEquals(4, Ui.awaitCount(board.getWindow().getDecorView(), R.id.board_live_info, "LIVE", 4, 10000));
        assertTrue(Ui.awaitFrames(board, 4, 10000));
    }

    @Test
    public void phoneFormStoresTheDvrAndItsTilesGoLive() throws Exception {
        Activity board = Ui.addDvr(Ui.launch(), "Home", mDvr.dahuaPort(), mCfg);
        assertStoredAndLive(board, "Home");
        // The screenshot is written under target after the checks have passed.
        AppRunner.screenshot(board, new File("target/add-dvr-phone.png"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDialogStoresTheDvrAndItsTilesGoLive() throws Exception {
        Activity board = Ui.addDvr(Ui.launch(), "Shop", mDvr.dahuaPort(), mCfg);
        assertStoredAndLive(board, "Shop");
        AppRunner.screenshot(board, new File("target/add-dvr-tablet.png"));
    }

    // With the cameras on the last page's tiles, a DVR added on the first page pushes them off the end: no two tiles share a position.
    @Test
    public void addingBeforeAFullBoardEndLeavesOneTilePerPosition() throws Exception {
        Ui.addDvr(Ui.launch(), "Home", mDvr.dahuaPort(), mCfg);
        List<BoardItem> items = Model.fetchAll(BoardItem.class);
        // The last position on the board is the page count multiplied by the tiles per page.
        int last = CctvApp.MAX_PAGE_NUMBER * CctvApp.MAX_ITEM_BY_PAGE;
        for (int i = 0; i < items.size(); i++) {
            // With n items, the positions become last − n + 1 through last, so the board ends
            // full.
            items.get(i).setmPosition(last - items.size() + 1 + i);
            items.get(i).update();
        }
        Intent again = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
        // The new DVR is added at position 1, in front of every stored tile.
        again.putExtra(AddActivity.sPosition, 1);
        Activity form = AppRunner.start(again);
        Ui.fillAddForm((ViewPager) form.findViewById(R.id.pager), "Shop", mDvr.dahuaPort(), mCfg.getProperty("login"),
                mCfg.getProperty("password"));
        // Polls for up to 20 s until the form finishes.
        for (long end = System.currentTimeMillis() + 20000; !form.isFinishing() && System.currentTimeMillis() < end; ) {
            AppRunner.idle(100);
        }
        Set<Integer> positions = new HashSet<Integer>();
        for (BoardItem item : Model.fetchAll(BoardItem.class)) {
            // HashSet.add returns false on a repeat, so a shared position fails with that position
            // in the message.
            assertTrue("position " + item.getmPosition(), positions.add(item.getmPosition()));
        }
        // After the shift, a tile still occupies the final position.
        assertTrue(positions.contains(last));
    }

    // The board is recreated (a restore) while its add dialog shows: the dialog comes back and adds at its position.
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDialogRecreatedWithTheBoardStillStoresTheDvr() throws Exception {
        Activity board = Ui.launch();
        Ui.openAddDialog(board);
        // Ui keeps each launched activity's controller in its static sScreens map. Reflection
        // reaches it here so the board can be recreated the way a restore would.
        Map<Activity, ActivityController<?>> screens = ReflectionHelpers.getStaticField(Ui.class, "sScreens");
        FragmentActivity again = (FragmentActivity) screens.get(board).recreate().get();
        AppRunner.idle(500);
        // Finding the fragment by its tag after recreation shows that the dialog was restored.
        AddFormDialog dialog = (AddFormDialog) again.getSupportFragmentManager().findFragmentByTag(AddFormDialog.ADD_FORM_DIALOG);
        Ui.fillAddForm((ViewPager) dialog.getDialog().findViewById(R.id.pager), "Shop", mDvr.dahuaPort(), mCfg.getProperty("login"),
                mCfg.getProperty("password"));
        board = Ui.next(board, 20000);
        AppRunner.idle(1500);
        assertStoredAndLive(board, "Shop");
    }

    private void assertFailureStoresNoCamera(Activity screen) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for any alert dialog to appear.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            AppRunner.idle(100);
        }
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failure.isShowing());
        // The message must match the AddFormPopupErrorContent string.
        assertEquals(screen.getString(R.string.AddFormPopupErrorContent), shadowOf(failure).getMessage().toString());
        assertEquals(0, Model.fetchAll(Camera.class).size());
        assertEquals(0, Model.fetchAll(BoardItem.class).size());
    }

    @Test
    public void wrongPasswordEndsInTheFailureMessageAndTheRightOneStoresOneEquipment() throws Exception {
        Activity form = Ui.openAddForm(Ui.launch());
        ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
        Ui.fillAddForm(pager, "Home", mDvr.dahuaPort(), mCfg.getProperty("login"), "wrong");
        assertFailureStoresNoCamera(form);
        // The form stays open so the user can try again.
        assertFalse(form.isFinishing());
        // Both attempts failed: a form left now leaves no row behind.
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(Model.fetchAll(Device.class).size(),
                Model.fetchAll(Equipment.class).size(), Model.fetchAll(Address.class).size()));

        // The right password on the same page: the failed attempts leave no equipment behind.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Page 3 of the pager holds the password field and the validate button.
        View credentials = Ui.pagerPage(pager, 3);
        Ui.type(credentials.findViewById(R.id.edit_pwd), mCfg.getProperty("password"));
        credentials.findViewById(R.id.validate).performClick();
        long end = System.currentTimeMillis() + 20000;
        // A finishing form marks a successful addition; polling stops there or after 20 s.
        while (!form.isFinishing() && System.currentTimeMillis() < end) {
            AppRunner.idle(100);
        }
        List<Equipment> equipments = Model.fetchAll(Equipment.class);
        assertEquals(1, equipments.size());
        assertEquals("08", equipments.get(0).getmDevice().getmVendorUID());
        assertEquals(1, Model.fetchAll(Device.class).size());
        assertEquals(1, Model.fetchAll(Address.class).size());
    }

    @Test
    public void backDuringTheConnectionOfADuplicateClosesTheForm() throws Exception {
        Ui.addDvr(Ui.launch(), "Home", mDvr.dahuaPort(), mCfg);
        Intent again = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
        again.putExtra(AddActivity.sPosition, 1);
        Activity form = AppRunner.start(again);
        Ui.fillAddForm((ViewPager) form.findViewById(R.id.pager), "Home", mDvr.dahuaPort(), mCfg.getProperty("login"),
                mCfg.getProperty("password"));
        // Four back presses step from page 3 down to 0, and the last one closes the form while the
        // connection is still running.
        for (int page = 3; page >= 0; page--) {
            form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(form.isFinishing());
        // The idle time lets a late connection result arrive. Afterwards only the first DVR's rows
        // may exist.
        AppRunner.idle(5000);
        assertEquals(Integer.parseInt(mCfg.getProperty("channels")), Model.fetchAll(BoardItem.class).size());
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(Model.fetchAll(Device.class).size(),
                Model.fetchAll(Equipment.class).size(), Model.fetchAll(Address.class).size()));
    }

    @Test
    public void closedPortEndsInTheFailureMessage() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it.
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        Activity form = Ui.openAddForm(Ui.launch());
        Ui.fillAddForm((ViewPager) form.findViewById(R.id.pager), "Home", closed, mCfg.getProperty("login"),
                mCfg.getProperty("password"));
        assertFailureStoresNoCamera(form);
        assertFalse(form.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletWrongPasswordEndsInTheFailureMessage() throws Exception {
        Activity board = Ui.launch();
        Dialog form = Ui.openAddDialog(board);
        Ui.fillAddForm((ViewPager) form.findViewById(R.id.pager), "Shop", mDvr.dahuaPort(), mCfg.getProperty("login"), "wrong");
        // The failure alert is checked against the board, and the form dialog must still be
        // showing behind it.
        assertFailureStoresNoCamera(board);
        assertTrue(form.isShowing());
    }

    /** Long-press on a camera of the list, then "Delete" in its menu. */
    private static void deleteFirst(ListView cameras) throws InterruptedException {
        // Acts on the first visible row of the list.
        cameras.getChildAt(0).performLongClick();
        AppRunner.idle(200);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Clicking position 0 with id 0 triggers the menu's item-click handling directly.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        AppRunner.idle(300);
    }

    @Test
    public void phoneEditModeRemovesATileAndTheCameraListDeletesCameras() throws Exception {
        int channels = Integer.parseInt(mCfg.getProperty("channels"));
        Activity board = Ui.addDvr(Ui.launch(), "Home", mDvr.dahuaPort(), mCfg);
        board.findViewById(R.id.edit).performClick();
        // In edit mode the tile's delete button appears; waits up to 3 s for it.
        Ui.await(board, R.id.board_delete, null, 3000).performClick();
        AppRunner.idle(200);
        // Confirms the deletion in the alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // Leaves edit mode; the board then moves on to the next activity.
        board.findViewById(R.id.valid).performClick();
        board = Ui.next(board, 3000);
        // Removing a tile keeps its camera, leaving channels − 1 items and channels cameras.
        assertEquals(channels - 1, Model.fetchAll(BoardItem.class).size());
        assertEquals(channels, Model.fetchAll(Camera.class).size());
        assertEquals(channels - 1, Ui.awaitCount(board.getWindow().getDecorView(), R.id.board_live_info, "LIVE", channels - 1, 10000));

        board.findViewById(R.id.edit).performClick();
        Ui.await(board, R.id.add_cam_btn, null, 3000).performClick();
        Activity list = Ui.next(board, 3000);
        ListView cameras = (ListView) list.findViewById(R.id.cam_list);
        // Each pass deletes one camera, and the equipment row remains until its last camera is
        // gone.
        for (int left = channels - 1; left >= 0; left--) {
            deleteFirst(cameras);
            assertEquals(left, Model.fetchAll(Camera.class).size());
            assertEquals(left == 0 ? 0 : 1, Model.fetchAll(Equipment.class).size());
        }
        // Once every camera is gone, no board item may refer to one.
        assertEquals(0, itemsWithACamera());
        list.findViewById(R.id.back).performClick();
        board = Ui.next(list, 3000);
        AppRunner.idle(1500);
        // The returned board must show no LIVE label.
        assertTrue(Ui.shown(board.getWindow().getDecorView(), R.id.board_live_info, "LIVE").isEmpty());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPopupDeletesCamerasAndTheLastTakesTheEquipment() throws Exception {
        int channels = Integer.parseInt(mCfg.getProperty("channels"));
        Activity board = Ui.addDvr(Ui.launch(), "Shop", mDvr.dahuaPort(), mCfg);
        for (int left = channels - 1; left >= 0; left--) {
            deleteFirst(popupCameras(board));
            assertEquals(left, Model.fetchAll(Camera.class).size());
            assertEquals(left == 0 ? 0 : 1, Model.fetchAll(Equipment.class).size());
            // Each deletion brings a new board activity, so the reference is refreshed before the
            // next popup opens.
            board = Ui.next(board, 3000);
        }
        assertEquals(0, itemsWithACamera());
    }

    /** Edit mode, the empty second page's add button: the camera list of the tablet popup. */
    private static ListView popupCameras(Activity board) throws InterruptedException {
        AppRunner.idle(1500);
        board.findViewById(R.id.edit).performClick();
        AppRunner.idle(1000);
        // Dragging left by half the pager's width moves to the second page.
        Ui.swipe(board, board.findViewById(R.id.pager), -board.findViewById(R.id.pager).getWidth() / 2);
        Ui.await(board, R.id.add_cam_btn, null, 3000).performClick();
        AppRunner.idle(300);
        // The popup is the application's latest PopupWindow, and its content holds the camera
        // list.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cam_list);
    }

    /** The stored board items whose camera column is set. */
    private static int itemsWithACamera() {
        // ZCAMERA > 0 excludes both 0 and NULL, because a comparison with NULL in SQL is never
        // true.
        return Model.fetchQuery(ModelQuery.select().from(BoardItem.class).where(C.gt("ZCAMERA", 0)).getQuery(), BoardItem.class).size();
    }

    // A finger held on a camera of the tablet popup opens its menu; lifting it adds no tile.
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLongPressOnACameraOpensItsMenuOnly() throws Exception {
        ListView cameras = popupCameras(Ui.addDvr(Ui.launch(), "Shop", mDvr.dahuaPort(), mCfg));
        View row = cameras.getChildAt(0);
        float x = row.getWidth() / 2f;
        // Targets the centre of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        cameras.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger past the long-press timeout plus 500 ms.
        AppRunner.idle(ViewConfiguration.getLongPressTimeout() + 500);
        // The up event reuses the down time, so both events form one gesture.
        cameras.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.idle(500);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The board item count is unchanged, so lifting the finger added no tile.
        assertEquals(Integer.parseInt(mCfg.getProperty("channels")), Model.fetchAll(BoardItem.class).size());
    }
}
