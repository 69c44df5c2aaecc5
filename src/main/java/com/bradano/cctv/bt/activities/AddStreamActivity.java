package com.bradano.cctv.bt.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.abstractions.BaseActivity;
import com.bradano.cctv.bt.activities.adapters.AddStreamListAdapter;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.utils.CctvUtils;

import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

/**
 * 'Add stream' activity, which displays the list of available cameras :<p>
 *
 * -> if some are available, the user taps one to display it on current
 * grid item.<br>
 * -> if none are available, the user taps "Add device" button to display
 * the "Add device" activity.
 */
public class AddStreamActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /* Global variables
     * ************************************************************** */
    /* UI */
    private Button mBackButton;
    private Button mAddEquipment;
    private TextView mCamListTitle;
    private ListView mListView;
    private AddStreamListAdapter mAdapter;
    /* Intent data */
    private int mBoardItemPosition;    // Position of the item in the Board, to which the camera has been "linked"
    /**
     * Position to reopen the board on when this activity closes. Starts equal to
     * mBoardItemPosition and is replaced by the position returned from "Add device" when that
     * activity succeeds.
     */
    private int mFirstIndex;
    /* Data */
    private List<Camera> mCameras;

    /* Activity methods
     * ************************************************************** */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* Init */
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out_after_delay);
        setContentView(R.layout.addstream);
        setRequestedOrientation((CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        /* Retrieve intent data */
        Bundle extras = getIntent().getExtras();
        // Without the extra, mBoardItemPosition stays 0. The page computation in onItemClick then
        // yields (0 - 1) / 4 * 4 + 1 = 1, because integer division truncates toward zero.
        if (extras != null) {
            if (extras.containsKey(AddActivity.sPosition)) {
                mBoardItemPosition = extras.getInt(AddActivity.sPosition);
            }
        }

        /* Fetch the list of cameras from ORMan */
        mCameras = Model.fetchAll(Camera.class);

        /* Prepare the list adapter */
        mAdapter = new AddStreamListAdapter(this, mCameras);

        /* Prepare variable for return iteration */
        mFirstIndex = mBoardItemPosition;
    }

    /**
     * The null checks let this run more than once without re-finding views or adding listeners
     * twice. closeActivity nulls the fields, so a later call would bind them again.
     */
    @Override
    protected void inflateViews() {
        if (mBackButton == null) {
            mBackButton = (Button) findViewById(R.id.back);
            mBackButton.setOnClickListener(this);
        }
        /* "Add device" button */
        if (mAddEquipment == null) {
            mAddEquipment = (Button) findViewById(R.id.add_equipment);
            mAddEquipment.setOnClickListener(this);
        }
        if (mCamListTitle == null) {
            mCamListTitle = (TextView) findViewById(R.id.cam_list_title);
            mCamListTitle.setText(getString(R.string.AddStreamCamerasRegistered).toUpperCase());
            // If no cameras are registered, don't display the list title
            mCamListTitle.setVisibility((mCameras.isEmpty() ? View.GONE : View.VISIBLE));
        }
        /* Cameras list */
        if (mListView == null) {
            mListView = (ListView) findViewById(R.id.cam_list);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            registerForContextMenu(mListView);
        }
    }

    /**
     * Starts the 'Add device' activity for a result.
     */
    private void startAddActivity() {
        // Display the "add device" activity
        Intent addDevice = new Intent(this, AddActivity.class);
        addDevice.putExtra(AddActivity.sPosition, mBoardItemPosition);
        startActivityForResult(addDevice, 1);
    }

    /**
     * Define behavior when the user clicks a button.
     *
     * @param view Current view.
     */
    public void onClick(View view) {
        int viewID = view.getId();
        // These are two separate ifs, not if/else. Both ids come from different views, so at most
        // one branch fires per click.
        if (mBackButton != null && viewID == mBackButton.getId()) {
            closeActivity();
        }
        if (mAddEquipment != null && viewID == mAddEquipment.getId()) {
            // Add a camera
            startAddActivity();
        }
    }

    /**
     * Define behavior when the user clicks an item in the list. If the item
     * has already been added to the current page of the board, display an
     * error, else add it, close the Activity and return to the board.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Start by retrieving the current page's start position
        int pageStartPosition = (mBoardItemPosition - 1) / CctvApp.MAX_ITEM_BY_PAGE * CctvApp.MAX_ITEM_BY_PAGE + 1;
        // Fetch corresponding BoardItem list
        List<BoardItem> pageItemList = Model.fetchQuery(ModelQuery.select().from(BoardItem.class).where(C.and(C.geq("ZPOSITION", pageStartPosition), C.lt("ZPOSITION", pageStartPosition + CctvApp.MAX_ITEM_BY_PAGE))).getQuery(), BoardItem.class);

        // Verify if the camera is already registered to one of the page's items
        boolean alreadyInList = false;
        // The position indexes mCameras directly. This relies on the adapter showing that same
        // list in the same order, which holds because the adapter was built on mCameras itself.
        Camera camera = mCameras.get(position);
        for (BoardItem item : pageItemList) {
            // The comparison uses Camera.equals, so whether "already on this page" means the same
            // row or equal fields depends on how Camera defines equality.
            if (camera.equals(item.getmCamera())) {
                // Camera already in list
                alreadyInList = true;
                break;
            }
        }
        if (alreadyInList) {
            // If it is, don't add it again but display an error ...
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.AddFormPopupErrorTitle));
            alertDialog.setMessage(getString(R.string.AddFormPopupErrorButtonMessage));
            alertDialog.setPositiveButton(getString(R.string.AddFormPopupErrorButtonOK), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // Cancel dialog
                    dialog.cancel();
                }
            });
            // show message
            alertDialog.show();
        }
        else {
            // If it is not, add the camera at the required position on the board
            BoardItem addedItem = new BoardItem(mBoardItemPosition, camera);
            // The new item is inserted at mBoardItemPosition whether or not that slot already
            // holds an item. The duplicate check above covers the camera only, not the position.
            addedItem.insert();

            Log.d("CCTV2", "create new item for stream at position " + mBoardItemPosition + " at page " + pageStartPosition);
            // Return to board to notify it
            mFirstIndex = mBoardItemPosition;
            setResult(RESULT_OK);
            closeActivity();
        }
    }

    /**
     * Creates context menu for list view. Only items in list will support it.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.cam_list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(mCameras.get(info.position).getmName());
            menu.add(0, 0, 0, getString(R.string.Delete));
        }
    }

    /**
     * Handle a long click received by the context menu created in {@code
     * onCreateContextMenu}. Context menu is created only by the list view.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo listItemInfos = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Camera to delete
        Camera toBeDeleted = mCameras.get(listItemInfos.position);
        // Board items pointing at the camera lose their reference before the camera row is
        // deleted.
        List<BoardItem> itemsFetched = Model.fetchQuery(ModelQuery.select().from(BoardItem.class).where(C.eq("ZCAMERA", toBeDeleted.getmId())).getQuery(), BoardItem.class);
        if (itemsFetched != null) {
            for (BoardItem currentItem : itemsFetched) {
                // Remove reference to the camera
                currentItem.setmCamera(null);
                currentItem.update();
            }
        }
        // Delete the camera
        toBeDeleted.delete();
        // Now try to remove equipment if needed (nobody else is using it)
        Equipment itemEquipment = toBeDeleted.getmEquipment();
        // This query runs after the camera is deleted, so the camera no longer counts itself as a
        // user of the equipment. The equipment goes only when the query finds no other camera.
        List<Camera> itemEquipmentCam = null;
        if (itemEquipment != null) {
            itemEquipmentCam = Model.fetchQuery(ModelQuery.select().from(Camera.class).where(C.eq("ZEQUIPMENT", itemEquipment.getmId())).getQuery(), Camera.class);
        }
        // If still no one is using it, we can remove it
        if (itemEquipment != null && (itemEquipmentCam == null || itemEquipmentCam.size() == 0)) {
            itemEquipment.delete();
        }
        // The camera is removed from the in-memory list, which is the same list the adapter shows.
        // notifyDataSetChanged then refreshes the rows without a new fetch.
        mCameras.remove(toBeDeleted);
        // Update display
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Close the current activity and open the Board, passing it the position
     * which has to be shown.
     */
    private void closeActivity() {
        // The views are dropped here. If inflateViews runs again before the activity is gone, it
        // will look them up anew.
        mBackButton = null;
        mAddEquipment = null;
        mCamListTitle = null;
        mListView = null;

        // The board is started explicitly with the position to show. Only finishing this activity
        // would not pass that position back.
        Intent curView = new Intent(this, BoardActivity.class);
        curView.putExtra(AddActivity.sPosition, mFirstIndex);
        startActivity(curView);

        finish();
        overridePendingTransition(R.anim.fade_in_after_delay, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The "Add device" result carries the position that was filled. It falls back to 0
                // if the extra is absent.
                mFirstIndex = data.getIntExtra(AddActivity.sPosition, 0);

                // Propagate the result
                setResult(RESULT_OK);
                closeActivity();
            }
            else {
                // Transmit back the sub-activity cancellation
                setResult(RESULT_CANCELED);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overrides the back button to correctly propagate return to parent.
     */
    @Override
    public void onBackPressed() {
        // closeActivity already calls finish(), so the super call here only repeats the finish.
        closeActivity();
        super.onBackPressed();
    }
}
