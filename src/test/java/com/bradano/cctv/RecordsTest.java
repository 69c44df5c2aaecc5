package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bradano.cctv.bt.activities.CameraActivity;
import com.bradano.cctv.bt.activities.SequencesActivity;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bridanix.merchant.wrappers.raysharp.data.SearchChannelObject;
import com.mm.android.avnetsdk.param.RecordFileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.orman.mapper.Model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.dvr.DvrStandIn;

/** Records of a Dahua DVR: the day lists of SequencesActivity against the stand-in's recording windows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsTest {
    // Camera 1: two recordings in hour 8 (a sub-list), camera 3: none, camera 4: 20 a day (two search replies).
    static final String CAM1 = "08:00-08:20/0,08:40-08:45/1,14:00-15:00/1";
    /**
     * Set by each test; tearDown closes it.
     */
    private DvrStandIn mDvr;

    /**
     * Camera 1 gets CAM1, camera 3 no windows and camera 4 twenty ten-minute windows that
     * alternate /0 and /1; h = 3, for instance, appends ",03:00-03:10/1". Other cameras keep
     * dvrConfig's defaults.
     */
    static Properties config() throws Exception {
        Properties cfg = AppRunner.dvrConfig();
        cfg.setProperty("record.1", CAM1);
        cfg.setProperty("record.3", "");
        StringBuilder many = new StringBuilder();
        for (int h = 0; h < 20; h++) {
            many.append(String.format("%s%02d:00-%02d:10/%d", h == 0 ? "" : ",", h, h, h % 2));
        }
        cfg.setProperty("record.4", many.toString());
        return cfg;
    }

    @After
    public void tearDown() {
        mDvr.close();
    }

    @Test
    public void dayListsFromTheBoard() throws Exception {
        mDvr = DahuaJobs.start(config());
        DahuaJobs.board().findViewById(R.id.record).performClick();
        Activity records = AppRunner.next(3000);
        AppRunner.idle(2500);
        Calendar day = Calendar.getInstance();
        // Hour 8 holds a /0 and a /1 recording and lists as Motion; hour 14 holds only /1.
        assertDay(records, day, "[8:00=Motion, 14:00=Motion]");
        // The prev and next labels name the days before and after as "d MMM yyyy".
        assertEquals(text(day, -1), ((TextView) records.findViewById(R.id.prev)).getText());
        assertEquals(text(day, 1), ((TextView) records.findViewById(R.id.next)).getText());

        today(records).getAdapter().getView(8, null, today(records)).findViewById(R.id.rec).performClick();
        // Child 1 of the flipper is the sub-list; cancel brings back child 0.
        assertEquals(1, ((ViewFlipper) records.findViewById(R.id.sequence_flipper)).getDisplayedChild());
        assertEquals("[08:00 - 08:20 Recording, 08:40 - 08:45 Motion]", subList((ListView) records.findViewById(R.id.sequences_sublist)));
        // The sub-list header shows the day as "EEE d MMM yyyy".
        assertEquals(new SimpleDateFormat("EEE d MMM yyyy").format(day.getTime()), ((TextView) records.findViewById(R.id.date)).getText());
        records.findViewById(R.id.cancel).performClick();
        assertEquals(0, ((ViewFlipper) records.findViewById(R.id.sequence_flipper)).getDisplayedChild());

        records.findViewById(R.id.prev).performClick();
        AppRunner.idle(2000);
        day.add(Calendar.DATE, -1);
        assertDay(records, day, "[8:00=Motion, 14:00=Motion]");
        records.findViewById(R.id.auj).performClick();
        AppRunner.idle(2000);
        day.add(Calendar.DATE, 1);
        assertDay(records, day, "[8:00=Motion, 14:00=Motion]");

        // Popup index 2 is the third camera, which has no windows and so lists no hours.
        pickCamera(records, 2);
        assertEquals("Home - Cam 03", ((TextView) records.findViewById(R.id.cam_list)).getText());
        assertDay(records, day, "[]");
        pickCamera(records, 3);
        // Camera 4's twenty windows alternate kinds from hour 0 to 19: even hours (/0) are
        // Recording, odd hours (/1) Motion.
        String many = "[0:00=Recording, 1:00=Motion, 2:00=Recording, 3:00=Motion, 4:00=Recording, 5:00=Motion, 6:00=Recording, "
                + "7:00=Motion, 8:00=Recording, 9:00=Motion, 10:00=Recording, 11:00=Motion, 12:00=Recording, 13:00=Motion, "
                + "14:00=Recording, 15:00=Motion, 16:00=Recording, 17:00=Motion, 18:00=Recording, 19:00=Motion]";
        assertDay(records, day, many);

        records.findViewById(R.id.cal).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // Five days before today, picked in the calendar dialog.
        day.add(Calendar.DATE, -5);
        pickDay((ViewGroup) calendar.findViewById(R.id.calen), day);
        calendar.findViewById(R.id.validate).performClick();
        AppRunner.idle(2000);
        assertDay(records, day, many);
    }

    @Test
    public void recordsFromTheCamera() throws Exception {
        mDvr = DahuaJobs.start(AppRunner.dvrConfig());
        DahuaJobs.openCamera(DahuaJobs.board(), 1).findViewById(R.id.records).performClick();
        Activity records = AppRunner.next(3000);
        AppRunner.idle(2500);
        assertEquals("Home - Cam 02", ((TextView) records.findViewById(R.id.cam_list)).getText());
        // Camera 2's day comes from dvrConfig's defaults, as record.2 is not set here.
        assertDay(records, Calendar.getInstance(), "[0:00=Recording, 1:00=Recording, 2:00=Recording, 3:00=Recording, "
                + "4:00=Recording, 5:00=Recording, 12:00=Motion, 18:00=Recording, 19:00=Recording, 20:00=Recording, "
                + "21:00=Recording, 22:00=Recording]");
    }

    // The camera screen of a page whose first tile lost its camera opens the records of its third camera.
    @Test
    public void recordsOfACameraAfterATileWithoutCamera() throws Exception {
        mDvr = DahuaJobs.start(AppRunner.dvrConfig());
        List<Integer> page = new ArrayList<Integer>();
        // The ids of every stored board item, passed as the page the screen works on.
        for (BoardItem item : Model.fetchAll(BoardItem.class)) {
            page.add(item.getmId());
        }
        BoardItem first = Model.fetchAll(BoardItem.class).get(0);
        Camera deleted = first.getmCamera();
        // The first item loses its camera, and that camera is deleted from the database.
        first.setmCamera(null);
        first.update();
        deleted.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SequencesActivity.class);
        intent.putExtra("BoardItemPageIndex", (Serializable) page);
        // Position 2 is the third tile, so Cam 03 is expected.
        intent.putExtra(CameraActivity.sPosition, 2);
        ActivityController<SequencesActivity> records = Robolectric.buildActivity(SequencesActivity.class, intent).setup();
        AppRunner.idle(2500);
        assertEquals("Home - Cam 03", ((TextView) records.get().findViewById(R.id.cam_list)).getText());
        // A pause and resume must keep the same camera.
        records.pause().resume().postResume();
        AppRunner.idle(1500);
        assertEquals("Home - Cam 03", ((TextView) records.get().findViewById(R.id.cam_list)).getText());
    }

    // Where the clocks went forward three days ago, the calendar's pick of five days back shows that day.
    @Test
    public void calendarPickAcrossADaylightSavingChange() throws Exception {
        // The default zone is restored in finally, as it is shared by every test in this JVM.
        TimeZone zone = TimeZone.getDefault();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -3);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, 60);
        // Offset 0 with a 2-hour saving (7200000 ms) that starts at midnight on the day three days
        // back and ends at midnight 60 days ahead.
        TimeZone.setDefault(new SimpleTimeZone(0, "DST", from.get(Calendar.MONTH), from.get(Calendar.DATE), 0, 7200000,
                to.get(Calendar.MONTH), to.get(Calendar.DATE), 0, 7200000));
        try {
            mDvr = DahuaJobs.start(config());
            DahuaJobs.board().findViewById(R.id.record).performClick();
            Activity records = AppRunner.next(3000);
            AppRunner.idle(2500);
            records.findViewById(R.id.cal).performClick();
            Dialog calendar = ShadowDialog.getLatestDialog();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -5);
            pickDay((ViewGroup) calendar.findViewById(R.id.calen), day);
            calendar.findViewById(R.id.validate).performClick();
            AppRunner.idle(2000);
            // The picked day lies before the change, so its list's tag must still be that day.
            assertDay(records, day, "[8:00=Motion, 14:00=Motion]");
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // The system brings the records back after the process died in the background: the screen shows again.
    @Test
    public void recordsComeBackAfterProcessDeath() throws Exception {
        mDvr = DahuaJobs.start(AppRunner.dvrConfig());
        DahuaJobs.board().findViewById(R.id.record).performClick();
        // The records activity that AppRunner.restore hands back is the one checked.
        Activity records = AppRunner.restore(AppRunner.next(3000));
        AppRunner.idle(1000);
        assertEquals("Home - Cam 01", ((TextView) records.findViewById(R.id.cam_list)).getText());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDayListsAndSubList() throws Exception {
        mDvr = DahuaJobs.start(config());
        DahuaJobs.board().findViewById(R.id.record).performClick();
        Activity records = AppRunner.next(3000);
        AppRunner.idle(2500);
        Calendar day = Calendar.getInstance();
        assertDay(records, day, "[8:00=Motion, 14:00=Motion]");
        // On this layout the page holding today's list also holds yesterday's and tomorrow's.
        View page = (View) today(records).getParent();
        day.add(Calendar.DATE, -1);
        assertDay((ListView) page.findViewById(R.id.frag_ptr_list_yesterday), day, "[8:00=Motion, 14:00=Motion]");
        // +2 from yesterday is tomorrow.
        day.add(Calendar.DATE, 2);
        assertDay((ListView) page.findViewById(R.id.frag_ptr_list_tomorrow), day, "[8:00=Motion, 14:00=Motion]");
        today(records).getAdapter().getView(8, null, today(records)).findViewById(R.id.rec).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("[08:00 - 08:20 Recording, 08:40 - 08:45 Motion]",
                subList((ListView) popup.getContentView().findViewById(R.id.subsequences_list)));
    }

    // The search asks the DVR for one day, months 1 to 12 on the wire, in replies of at most 16 recordings.
    @Test
    public void searchGivesTheDayWithItsMonth() throws Exception {
        mDvr = DahuaJobs.start(config());
        // The fourth stored camera; the twenty windows found below match record.4.
        Camera camera = Model.fetchAll(Camera.class).get(3);
        CctvUtils.sInitCameraWithEquipmentId(camera, camera.getmEquipment().getmId(), Device.Type.DAHUA);
        final List<RecordFileInfo> found = new ArrayList<RecordFileInfo>();
        // The string passed alongside is the same day in the MM/dd/yyyy form the lists use as
        // tags.
        camera.getRecordedSequences(new GregorianCalendar(2026, Calendar.JANUARY, 31), new SequenceListener() {
            @Override
            public void onDahuaRequestSequencesEnded(Object tag, List<RecordFileInfo> list) {
                found.addAll(list);
            }

            @Override
            public void onRaysharpRequestSequencesEnded(Object tag, SearchChannelObject[] list) {
            }
        }, "01/31/2026");
        // Polls for up to 10 s until the listener is called with results.
        for (long end = System.currentTimeMillis() + 10000; found.isEmpty() && System.currentTimeMillis() < end; ) {
            AppRunner.idle(100);
        }
        // 20 recordings arrive as replies of 16 and 4.
        assertEquals(20, found.size());
        for (int h = 0; h < 20; h++) {
            RecordFileInfo rec = found.get(h);
            // Months arrive as 1, not 0; windows configured /1 come back as alarm 2 and /0 as 0,
            // so h = 3 gives "... 3:0:0 3:10 2".
            assertEquals("2026-1-31 " + h + ":0:0 " + h + ":10 " + (h % 2 == 1 ? 2 : 0), rec.startTime.nYear + "-" + rec.startTime.nMonth
                    + "-" + rec.startTime.nDay + " " + rec.startTime.nHour + ":" + rec.startTime.nMinute + ":" + rec.startTime.nSecond + " "
                    + rec.endTime.nHour + ":" + rec.endTime.nMinute + " " + rec.alarm);
        }
    }

    /** The current page's list is the day's and shows these hours with their kinds. */
    static void assertDay(Activity records, Calendar day, String hours) {
        assertDay(today(records), day, hours);
    }

    static void assertDay(ListView list, Calendar day, String hours) {
        // Each list is tagged with its day as MM/dd/yyyy, which ties the list to the day given.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()), list.getTag());
        List<String> shown = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Rows whose seq_flipper is hidden have no recording and are left out.
            if (row.findViewById(R.id.seq_flipper).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) row.findViewById(R.id.txtHourMin)).getText() + "=" + ((TextView) row.findViewById(R.id.rec)).getText());
            }
        }
        assertEquals(hours, shown.toString());
    }

    /** The "today" list of the pager's current page. */
    static ListView today(Activity records) {
        ViewPager pager = (ViewPager) records.findViewById(R.id.sequences_pager);
        // The fragment of the pager's current page, as the adapter gives it, holds that page's
        // today list.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.frag_ptr_list_today);
    }

    static String subList(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each sub-list row reads as "hours type".
            rows.add(((TextView) row.findViewById(R.id.hours)).getText() + " " + ((TextView) row.findViewById(R.id.type)).getText());
        }
        return rows.toString();
    }

    private static String text(Calendar day, int offset) {
        // A clone, so the caller's day stays unchanged.
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("d MMM yyyy").format(c.getTime());
    }

    private static void pickCamera(Activity records, int index) throws Exception {
        records.findViewById(R.id.cam_list).performClick();
        // The camera list opened by the tap above is the latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.positions)).performItemClick(null, index, index);
        // 2.5 s for the chosen camera's records to load.
        AppRunner.idle(2500);
    }

    /** Taps the calendar's cell for the day (shown months back if needed). */
    private static void pickDay(ViewGroup calendar, Calendar day) {
        // Calendar cells carry their day as a Long tag of milliseconds; they are matched by
        // yyyyMMdd.
        View cell = find(calendar, new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
        assertTrue("day shown", cell != null);
        cell.performClick();
    }

    private static View find(View view, String day) {
        // SimpleDateFormat.format accepts a Number as milliseconds, so the Long tag formats
        // directly.
        if (view.getTag() instanceof Long && new SimpleDateFormat("yyyyMMdd").format(view.getTag()).equals(day)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
