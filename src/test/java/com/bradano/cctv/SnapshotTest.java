package com.bradano.cctv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import standin.dvr.DvrStandIn;

/** Snapshots of one camera (fullscreen) and of a board page (four), saved to the gallery or cancelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotTest {
    /** One DVR for the class: the database, which keeps its port, outlives each test in this JVM. */
    private static DvrStandIn sDvr;
    private static Properties sCfg;

    @Before
    public void setUp() throws Exception {
        if (sDvr == null) {
            sCfg = AppRunner.dvrConfig();
            sDvr = DvrStandIn.start(sCfg, 0);
        }
    }

    /**
     * Number of images the app's content resolver lists in external MediaStore storage;
     * try-with-resources closes the cursor.
     */
    private static int gallery() {
        try (Cursor images = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return images.getCount();
        }
    }

    /** The file holds a frame of the channel as the DVR sent it (its time stamp inside) and the view shows it. */
    private static void assertShowsFrame(ImageView view, String file, int channel) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(file).toPath());
        // Bytes 6 to 45 come right after the JPEG start marker and the first segment's marker and
        // length bytes, and must be ASCII text beginning with a date-time stamp and PTZ.
        assertTrue(new String(jpeg, 6, 40, StandardCharsets.US_ASCII).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d PTZ .*"));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The shown bitmap must keep the frame's 352 by 288 size.
        assertEquals(352, shown.getWidth());
        assertEquals(288, shown.getHeight());
        // The stand-in paints channel n (from 0) in the hue n * 0.17, half saturation and brightness.
        int expected = java.awt.Color.HSBtoRGB(channel * 0.17f, 0.5f, 0.5f);
        int pixel = shown.getPixel(300, 150);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB ints, and each must
        // differ by less than 12: 120 against an expected 128 passes, 115 fails.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Math.abs((pixel >> shift & 0xFF) - (expected >> shift & 0xFF)) < 12);
        }
    }

    @Test
    public void fullscreenSnapshotShowsTheFrameAndSaveStoresItInTheGallery() throws Exception {
        Activity camera = Ui.fullscreen(Ui.liveBoard(sDvr, sCfg), 1);
        assertTrue(Ui.awaitFrames(camera, 1, 10000));
        // Gallery count before saving, so the check after confirming can require exactly one more
        // image.
        int saved = gallery();
        camera.findViewById(R.id.shot).performClick();
        Activity snapshot = Ui.next(camera, 5000);
        String file = snapshot.getIntent().getStringExtra("SnapshotActivity:filename");
        assertShowsFrame((ImageView) snapshot.findViewById(R.id.snapshot_image), file, 1);
        AppRunner.screenshot(snapshot, new File("target/snapshot-one.png"));

        snapshot.findViewById(R.id.validate_button).performClick();
        AppRunner.idle(200);
        // Confirms the save dialog; the asserts below then require one more gallery image, the
        // snapshot file gone and the screen finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(300);
        assertEquals(saved + 1, gallery());
        assertFalse(new File(file).exists());
        assertTrue(snapshot.isFinishing());
        // No result is passed back; the camera must resume and draw a frame again.
        Ui.back(snapshot, camera, null);
        assertTrue(Ui.awaitFrames(camera, 1, 10000));
    }

    // A snapshot file that cannot be decoded is not taken by the gallery: saving keeps it.
    @Test
    public void savingAnUndecodableSnapshotKeepsItsFile() throws Exception {
        Activity camera = Ui.fullscreen(Ui.liveBoard(sDvr, sCfg), 0);
        assertTrue(Ui.awaitFrames(camera, 1, 10000));
        camera.findViewById(R.id.shot).performClick();
        Activity snapshot = Ui.next(camera, 5000);
        String file = snapshot.getIntent().getStringExtra("SnapshotActivity:filename");
        // Three bytes replace the snapshot so the gallery cannot decode it.
        Files.write(new File(file).toPath(), new byte[] {1, 2, 3});
        snapshot.findViewById(R.id.validate_button).performClick();
        AppRunner.idle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(300);
        assertTrue(new File(file).exists());
        Ui.back(snapshot, camera, null);
    }

    @Test
    public void boardSnapshotShowsTheFourFramesAndCancelRemovesThem() throws Exception {
        Activity board = Ui.liveBoard(sDvr, sCfg);
        assertTrue(Ui.awaitFrames(board, 4, 10000));
        int saved = gallery();
        board.findViewById(R.id.snap).performClick();
        Activity snapshot = Ui.next(board, 5000);
        List<String> files = snapshot.getIntent().getStringArrayListExtra("SnapshotActivity:filenameList");
        assertEquals(4, files.size());
        int[] images = {R.id.snapshot_first_image, R.id.snapshot_second_image, R.id.snapshot_third_image, R.id.snapshot_fourth_image};
        for (int i = 0; i < 4; i++) {
            String name = files.get(i);
            // The channel comes from the two characters before a four-character suffix, counted
            // from 1: a name ending in 03 and a four-character suffix gives 3 - 1 = channel 2.
            int channel = Integer.parseInt(name.substring(name.length() - 6, name.length() - 4)) - 1;
            assertShowsFrame((ImageView) snapshot.findViewById(images[i]), name, channel);
        }
        AppRunner.screenshot(snapshot, new File("target/snapshot-four.png"));

        // Cancel goes back to the board, and all four files must be deleted with the gallery count
        // unchanged.
        snapshot.findViewById(R.id.cancel_button).performClick();
        board = Ui.next(snapshot, 3000);
        for (String file : files) {
            assertFalse(new File(file).exists());
        }
        assertEquals(saved, gallery());
        assertTrue(Ui.awaitFrames(board, 4, 10000));
    }
}
