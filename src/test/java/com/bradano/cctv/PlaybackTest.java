package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.bradano.cctv.bt.activities.PlaybackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.dvr.DvrStandIn;

/** Playback of a Dahua DVR's recordings (RecordsTest.CAM1 on camera 1), from the records' sub-list of hour 8. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    /**
     * Today's date with a trailing space, the prefix of every expected position; both patterns run
     * year to second, so compareTo orders times.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd ").format(new Date());
    private DvrStandIn mDvr;

    @After
    public void tearDown() {
        // Every test sets mDvr, either through open or directly.
        mDvr.close();
    }

    @Test
    public void playPauseSeekAndSnapshot() throws Exception {
        // Sub-list index 1 is the 08:40-08:45 recording, given 3 s to start.
        PlaybackActivity play = open(1, 3000);
        String start = position(play);
        // The start must fall inside that recording's first minute.
        assertTrue(start, start.compareTo(TODAY + "08:40:00") >= 0 && start.compareTo(TODAY + "08:41:00") < 0);
        AppRunner.idle(1000);
        assertTrue("position advances", position(play).compareTo(start) > 0);

        // The first click pauses; the second, further down, resumes.
        play.findViewById(R.id.playback_play).performClick();
        AppRunner.idle(600);
        String paused = position(play);
        AppRunner.idle(1000);
        // A paused position stays the same after one second.
        assertEquals(paused, position(play));
        play.findViewById(R.id.playback_play).performClick();
        AppRunner.idle(1000);
        assertTrue("resumed", position(play).compareTo(paused) > 0);

        // 60% of the five-minute recording is 180 s in, so 08:43:00; the upper bound leaves room
        // for the second played after the seek.
        slide(play, 60);
        AppRunner.idle(1000);
        String seek = position(play);
        assertTrue(seek, seek.compareTo(TODAY + "08:43:00") >= 0 && seek.compareTo(TODAY + "08:43:40") < 0);
        assertTrue(((SeekBar) play.findViewById(R.id.playback_slider)).getProgress() >= 60);

        play.findViewById(R.id.shot).performClick();
        // The shot starts the snapshot screen, whose file is this frame; its embedded time must
        // lie in the seeked minute.
        File shot = DahuaJobs.nextSnapshot(5000);
        String frame = DahuaJobs.frameText(shot);
        assertTrue(frame, frame.startsWith(TODAY + "08:43:") && frame.contains(" PTZ "));
    }

    // Tapping the video while it connects hides the controls; the connecting label slides with them.
    @Test
    public void tapWhileConnectingSlidesTheLabel() throws Exception {
        // No idle: the player is still connecting when the tap comes.
        PlaybackActivity play = open(1, 0);
        ViewPager pager = (ViewPager) play.findViewById(R.id.playback_glview_pager);
        // The pager has no adapter or page view until it is set up; this polls for up to 3 s.
        for (long end = System.currentTimeMillis() + 3000; page(pager) == null && System.currentTimeMillis() < end; ) {
            AppRunner.idle(0);
        }
        // The page's first child is the video surface.
        page(pager).getChildAt(0).performClick();
        View label = page(pager).findViewById(R.id.play_live_connect);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The label stays visible while a TranslateAnimation moves it with the controls.
        assertTrue(label.getAnimation() instanceof TranslateAnimation);
    }

    @Test
    public void previousNextAndEnd() throws Exception {
        PlaybackActivity play = open(1, 3000);
        // Backward from 08:40 lands on the previous recording, 08:00-08:20, in its first minute.
        play.findViewById(R.id.playback_backward).performClick();
        AppRunner.idle(3000);
        String previous = position(play);
        assertTrue(previous, previous.compareTo(TODAY + "08:00:00") >= 0 && previous.compareTo(TODAY + "08:01:00") < 0);
        play.findViewById(R.id.playback_forward).performClick();
        AppRunner.idle(3000);
        String next = position(play);
        assertTrue(next, next.compareTo(TODAY + "08:40:00") >= 0 && next.compareTo(TODAY + "08:41:00") < 0);

        // 97% of 300 s is 291 s, so 08:44:51; three seconds later playback has reached the end,
        // between 08:44:50 and 08:45:00, with the slider at 100.
        slide(play, 97);
        AppRunner.idle(3000);
        String end = position(play);
        assertTrue(end, end.compareTo(TODAY + "08:44:50") > 0 && end.compareTo(TODAY + "08:45:00") < 0);
        assertEquals(100, ((SeekBar) play.findViewById(R.id.playback_slider)).getProgress());
        AppRunner.idle(1000);
        // Once at the end, the position no longer moves.
        assertEquals(end, position(play));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPlaysFromTheCameraRecords() throws Exception {
        mDvr = DahuaJobs.start(RecordsTest.config());
        // Tile 0's camera screen opens the records; on this layout the sub-list comes in a popup.
        DahuaJobs.openCamera(DahuaJobs.board(), 0).findViewById(R.id.records).performClick();
        Activity records = AppRunner.next(3000);
        AppRunner.idle(2500);
        // Adapter row 8 is hour 8; its rec button opens the sub-list.
        RecordsTest.today(records).getAdapter().getView(8, null, RecordsTest.today(records)).findViewById(R.id.rec).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.subsequences_list)).performItemClick(null, 0, 0);
        PlaybackActivity play = (PlaybackActivity) AppRunner.next(3000);
        AppRunner.idle(3000);
        String start = position(play);
        // Popup index 0 is the 08:00 recording.
        assertTrue(start, start.compareTo(TODAY + "08:00:00") >= 0 && start.compareTo(TODAY + "08:01:00") < 0);
    }

    /** Board, records, hour 8 of today on camera 1, then the sub-list's recording at index. */
    private PlaybackActivity open(int index, long idle) throws Exception {
        mDvr = DahuaJobs.start(RecordsTest.config());
        // The board's record button opens the records of the first camera.
        DahuaJobs.board().findViewById(R.id.record).performClick();
        Activity records = AppRunner.next(3000);
        AppRunner.idle(2500);
        RecordsTest.today(records).getAdapter().getView(8, null, RecordsTest.today(records)).findViewById(R.id.rec).performClick();
        ((ListView) records.findViewById(R.id.sequences_sublist)).performItemClick(null, index, index);
        PlaybackActivity play = (PlaybackActivity) AppRunner.next(3000);
        AppRunner.idle(idle);
        return play;
    }

    private static ViewGroup page(ViewPager pager) {
        // Null while the pager has no adapter; the fragment's view can be null too before it is
        // created.
        return pager.getAdapter() == null ? null : (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The device time the player last reported. */
    private static String position(PlaybackActivity play) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(play.getPlayingDate().getGivenDate());
    }

    /** Touches the slider at percent of its track. */
    private static void slide(Activity play, int percent) {
        SeekBar bar = (SeekBar) play.findViewById(R.id.playback_slider);
        // Keeps x inside the padded track: for width 300 and padding 10 on each side, 60% gives 10
        // + 280 * 0.6 = 178.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
