/*
 * Previews one or more snapshot image files named in the intent extras and lets the user either
 * save them to the device gallery or discard them. onCreate collects paths from a single-name
 * extra and a list extra into mFilenames and reads the multiple flag. inflateViews then decodes
 * each file into either the single large image or one of four grid slots. Cancel and back delete
 * every listed file, while validate asks for confirmation, inserts each image into the gallery and
 * deletes the files the gallery took. Either path ends in clearActivity, which finishes the screen
 * and first opens the board only in multiple mode.
 */
package com.bradano.cctv.bt.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.abstractions.BaseActivity;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DebugUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SnapshotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three extra keys carry a single path, a list of paths, and a boolean choosing the grid
     * layout. Both path extras may be present, in which case they are concatenated with the single
     * name first.
     */
    public static final String SNAPSHOT_FILENAME_KEY = "SnapshotActivity:filename";
    public static final String SNAPSHOT_FILENAME_LIST_KEY = "SnapshotActivity:filenameList";
    public static final String SNAPSHOT_MULTIPLE_KEY = "SnapshotActivity:multiple";

    private Button mCancelButton;
    private Button mValidateButton;

    private ArrayList<String> mFilenames;
    /**
     * This flag is false unless the multiple extra is present and true. It chooses the preview
     * layout and also decides whether closing returns to the board.
     */
    private boolean mMultiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapshot);
        setRequestedOrientation(CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFilenames = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey(SNAPSHOT_FILENAME_KEY)) {
                mFilenames.add(extras.getString(SNAPSHOT_FILENAME_KEY));
            }
            if(extras.containsKey(SNAPSHOT_FILENAME_LIST_KEY)) {
                mFilenames.addAll(extras.getStringArrayList(SNAPSHOT_FILENAME_LIST_KEY));
            }
            if(extras.containsKey(SNAPSHOT_MULTIPLE_KEY)) {
                mMultiple = extras.getBoolean(SNAPSHOT_MULTIPLE_KEY);
            }
        }
    }

    @Override
    protected void inflateViews() {
        if(mCancelButton == null) {
            mCancelButton = (Button) findViewById(R.id.cancel_button);
            mCancelButton.setOnClickListener(this);
        }

        if(mValidateButton == null) {
            mValidateButton = (Button) findViewById(R.id.validate_button);
            mValidateButton.setOnClickListener(this);
        }
        ImageView simpleImage = (ImageView) findViewById(R.id.snapshot_image);
        ImageView image;
        int i = 0;
        // Grid slot ids are listed in display order, and the i-th filename goes to the i-th slot,
        // so the grid holds up to four images.
        List<Integer> imagesId = new ArrayList<Integer>();
        imagesId.add(R.id.snapshot_first_image);
        imagesId.add(R.id.snapshot_second_image);
        imagesId.add(R.id.snapshot_third_image);
        imagesId.add(R.id.snapshot_fourth_image);
        for(String filename : mFilenames) {
            DebugUtils.logd("trololo", "file name Snapshotted : " + filename);
            image = (ImageView) findViewById(imagesId.get(i));
            // In multiple mode each file fills its own slot and the single image is hidden, while
            // a null entry leaves its slot empty. Otherwise every file is drawn into the single
            // image and its slot is hidden, so with several files the last one decoded is the one
            // shown.
            if(mMultiple) {
                if(filename != null) {
                    image.setImageBitmap(BitmapFactory.decodeFile(filename));
                }
                simpleImage.setVisibility(View.GONE);
            } else {
                // decodeFile returns null when the file cannot be decoded, which the debug line
                // reports and which leaves the single image blank.
                Bitmap bmp = BitmapFactory.decodeFile(filename);
                DebugUtils.logd("trololo", "decode file failed ? " + (bmp == null));
                simpleImage.setImageBitmap(bmp);
                image.setVisibility(View.GONE);
            }
            i++;
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        if(mCancelButton != null && viewID == mCancelButton.getId()) {
            deleteAllSnapshotsAndFinish();
        }
        if(mValidateButton != null && viewID == mValidateButton.getId()) {
            saveSnapshot();
        }
    }

    @Override
    public void onBackPressed() {
        deleteAllSnapshotsAndFinish();
        super.onBackPressed();
    }

    /**
     * Every listed file is passed to deleteSnapshot before the screen closes, so cancelling
     * removes the temporary snapshots rather than leaving them on disk.
     */
    private void deleteAllSnapshotsAndFinish() {
        for(String filename : mFilenames) {
            deleteSnapshot(filename);
        }
        clearActivity(true);
    }

    /**
     * Nulling the button fields makes onClick match neither button afterwards. With
     * andFinishThisOne true, the method finishes the activity and, in multiple mode only, starts
     * the board screen before that.
     */
    private void clearActivity(boolean andFinishThisOne) {
        mCancelButton = null;
        mValidateButton = null;
        if(andFinishThisOne) {
            if(mMultiple) {
                Intent intent = new Intent(this, BoardActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Nothing is saved or deleted until the user confirms. The negative button only dismisses the
     * dialog and leaves the preview open.
     */
    private void saveSnapshot() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.SnapShotPopupTitle));
        alertDialog.setMessage(getString(R.string.SnapShotPopupContent));
        alertDialog.setPositiveButton(getString(R.string.SnapShotValidate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                for(String filename : mFilenames) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filename);
                    // Each image is copied into the device gallery before its temporary file is
                    // removed; a file the gallery did not take is kept.
                    if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null) != null) {
                        deleteSnapshot(filename);
                    }
                }
                // The screen closes after the loop whatever each insert returned.
                clearActivity(true);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.SnapShotCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Returns true only when a non-null path names an existing file that was then deleted; a null
     * path or a missing file gives false. Callers ignore the result.
     */
    private boolean deleteSnapshot(String filename) {
        if(filename != null) {
            File file = new File(filename);
            if(file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

}
