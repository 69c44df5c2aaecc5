/*
 * Runs a paged form that collects a site name, host address, port and credentials, then stores a
 * device, equipment and address and starts a connection to the recorder. Each page reports through
 * onClick(type, value, pwd), which stores the value and moves to the next page, except that the
 * LOGIN step starts the connection. onConnectionFinish handles the result: a failure retries once
 * with the second vendor profile and then shows an error, while a success rejects duplicates on
 * the same board page, creates cameras and board items from mFirstIndex, and shifts later items.
 * Typed name, IP and port values are held in static fields until clear().
 */
package com.bradano.cctv.bt.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.adapters.AddFormFragmentAdapter;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.activities.interfaces.FormListener;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.ui.CustomSwipeableViewPager;
import com.bradano.cctv.bt.ui.LinePageIndicator;
import com.bradano.cctv.bt.ui.PageIndicator;
import com.bradano.cctv.bt.utils.AddFormType;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.orman.mapper.EntityList;
import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

public class AddActivity extends FragmentActivity implements PageIndicator, FormListener, View.OnClickListener,
        ConnectionListener, CctvUtils.HelpDialogListener {
    /**
     * Extras key for the board position where the new cameras start, read in onCreate and written
     * back into the result intent on success.
     */
    public static final String sPosition = "AddActivity:sPosition";
    public static final int ADD_ACTIVITY_RESULT = 1;

    /**
     * Form values filled by onClick(type, value, pwd) as pages are confirmed; closeActivity nulls
     * them.
     */
    private String mName;
    private String mIp;
    private String mPort;
    private String mLogin;
    private String mPwd;
    private CustomSwipeableViewPager mPager;
    private TextView mTitle;
    private Button mBack;
    private Button mHelp;
    private AddFormFragmentAdapter mAdapter;
    private LinePageIndicator mIndicator;
    /**
     * Equipment of the current connection attempt; each retry deletes its rows and replaces it,
     * and a duplicate or final failure sets it back to null.
     */
    private Equipment mEquipmentToAdd;
    /**
     * Stays 0 when the starting intent lacks the sPosition extra.
     */
    private int mFirstIndex;

    /**
     * Board items positioned after mFirstIndex, read once in onCreate and moved after a successful
     * add.
     */
    private List<BoardItem> mBoardItemsSaved;

    /**
     * Vendor fallback state: the first attempt uses the Dahua profile and a failure switches the
     * retry to Raysharp; showConnectionError resets both.
     */
    private boolean mDahuaConnectionFailed = false;
    private boolean mRaySharpConnectionFailed = false;

    /**
     * Static, so values typed into the form outlive this activity instance; only clear() on a
     * successful add resets them.
     */
    private static String mStaticSavedNAME;
    private static String mStaticSavedIP;
    private static String mStaticSavedPort;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out_after_delay);
        setContentView(R.layout.addform);
        // Tablets get sensor landscape, other devices are locked to portrait.
        setRequestedOrientation(CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null && b.containsKey(sPosition)) {
            mFirstIndex = b.getInt(sPosition);
        }

        // Get items saved after this page for later displacement
        mBoardItemsSaved = Model.fetchQuery(
                ModelQuery.select().from(BoardItem.class).where(C.gt("ZPOSITION", mFirstIndex)).getQuery(),
                BoardItem.class);
        mTitle = (TextView) findViewById(R.id.title);
        mBack = (Button) findViewById(R.id.back);
        mHelp = (Button) findViewById(R.id.help);
        // The activity is passed to the adapter as the listener its form pages call back through
        // FormListener.
        mAdapter = new AddFormFragmentAdapter(getSupportFragmentManager(), true, this);

        mPager = (CustomSwipeableViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        // The indicator is wired before the activity registers itself as page listener, since
        // onPageSelected and the other page callbacks forward to mIndicator.
        mIndicator.setViewPager(mPager, this);

        mPager.setOnPageChangeListener(this);
        mBack.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mPager.setCurrentItem(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CctvUtils.startAnalyticsIfNeeded(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CctvUtils.stopAnalyticsIfNeeded(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // Back steps to the previous form page; on the first page it cancels and closes. Returning
        // true stops the default back handling from also finishing, and after closeActivity, with
        // mPager null, the key is consumed with no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPager != null) {
                int pos = mPager.getCurrentPosition();
                if (pos > 0) {
                    mPager.setCurrentItem(pos - 1);
                } else {
                    setResult(RESULT_CANCELED);
                    closeActivity();
                }
            }
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * These PageIndicator methods forward to mIndicator and do nothing once closeActivity has
     * nulled it.
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (mIndicator != null) {
            mIndicator.setViewPager(view, this);
        }
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        if (mIndicator != null) {
            mIndicator.setViewPager(view, initialPosition, this);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (mIndicator != null) {
            mIndicator.setCurrentItem(item);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Besides forwarding to the indicator, the title bar shows the adapter's title for the
     * selected page.
     */
    @Override
    public void onPageSelected(int position) {
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        if (mTitle != null) {
            mTitle.setText(mAdapter.getPageTitle(position).toString());
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (mIndicator != null) {
            mIndicator.setOnPageChangeListener(listener);
        }
    }

    /**
     * Sets mIp directly, without the NetworkUtils.isFieldWebCorrect check that onClick applies.
     */
    public void setIp(String ip) {
        mIp = ip;
    }

    /**
     * Called by the form pages and again by onConnectionFinish for a retry, which passes the
     * stored login and password back in.
     */
    @Override
    public void onClick(AddFormType type, String value, String pwd) {

        if(type == AddFormType.NAME){
            mName = value;
        }
        else if(type == AddFormType.IP){
            // A rejected address leaves mIp at its previous value; if it was never set, the LOGIN
            // step falls to the page-advance branch instead of connecting.
            if(NetworkUtils.isFieldWebCorrect(value)){
                mIp = value;
            }
        }
        else if(type == AddFormType.PORT){
            mPort = value;
        }
        else if(type == AddFormType.LOGIN){
            mLogin = value;
            mPwd = pwd;
        }

        if (type == AddFormType.LOGIN && mIp != null) {

            // A retry through the fallback chain comes back here. The device, equipment and address
            // of the previous attempt are deleted first, so failed attempts do not leave their rows
            // behind.
            if(mEquipmentToAdd != null && mEquipmentToAdd.getmDevice() != null){
                mEquipmentToAdd.deleteWithDeviceAndAddresses();
            }

            Device cameraDevice = null;
            // The vendor profile depends only on mDahuaConnectionFailed, so the first attempt is
            // Dahua and the retry after one failure is Raysharp.
            if(!mDahuaConnectionFailed){
                cameraDevice = new Device("firmware Dahua", mName, "08", "Dahua");
            }
            else{
                cameraDevice = new Device("firmware Raysharp", mName, "0C", "Raysharp");
            }

            // The device row is inserted first, then the equipment that refers to it, then the
            // address that refers to the equipment.
            cameraDevice.insert();

            mEquipmentToAdd = new Equipment(mName, "00:00:00:00:00:00", mLogin, mPwd, cameraDevice);
            // Integer.parseInt throws if mPort is null or not numeric, so the port page must have
            // supplied digits.
            Address addr = new Address(mIp, Integer.parseInt(mPort), 0, mEquipmentToAdd);

            List<Address> addresses = new ArrayList<Address>();
            addresses.add(addr);
            boolean res = mEquipmentToAdd.setAddresses(new EntityList<>(Equipment.class, Address.class, mEquipmentToAdd, addresses));
            DebugUtils.logd("RAYCONN", "EQ addr added ..." + res);
            // Cameras start as an empty list and are created in onConnectionFinish once the
            // channel count is known.
            mEquipmentToAdd.setCameras(new EntityList<>(Equipment.class, Camera.class, mEquipmentToAdd, new ArrayList<Camera>()));
            mEquipmentToAdd.insert();
            addr.insert();

            DebugUtils.logd("CCTV", "*********************************************************************************************");

            // Timed event, ended at the top of onConnectionFinish.
            FlurryAgent.logEvent("Connect_Equipment_Time", true);
            // This activity is passed as the ConnectionListener, so the outcome comes back through
            // onConnectionFinish.
            mEquipmentToAdd.connect(this, -1);
        }
        else if (mPager != null) {
            // Other steps move the pager one page past the one whose ordinal matches the type; the
            // pages follow AddFormType order, as the help button's fromOrdinal lookup also relies
            // on.
            mPager.setCurrentItem(type.ordinal() + 1, true);
        }
    }

    /**
     * The back button behaves exactly like the hardware back key.
     */
    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (mBack != null && viewID == mBack.getId()) {
            int pos = mPager.getCurrentPosition();
            if (pos > 0) {
                mPager.setCurrentItem(pos - 1);
            } else {
                setResult(RESULT_CANCELED);
                closeActivity();
            }
        }
        if (mHelp != null && viewID == mHelp.getId()) {
            // The current page index is mapped back to its AddFormType to choose the help text and
            // analytics event.
            AddFormType type = AddFormType.fromOrdinal(mPager.getCurrentPosition());
            String title = "";
            String content = "";
            String event = "";
            switch (type) {
                case NAME:
                    title = getString(R.string.AddFormSiteHelpTitle);
                    content = getString(R.string.AddFormSiteHelpDescription);
                    event = "Installation_Name_Help";
                    break;
                case IP:
                    title = getString(R.string.AddFormIpHelpTitle);
                    content = getString(R.string.AddFormIpDescription);
                    event = "Installation_IP_Help";
                    break;
                case PORT:
                    title = getString(R.string.AddFormPortHelpTitle);
                    content = getString(R.string.AddFormPortDescription);
                    event = "Installation_Port_Help";
                    break;
                case LOGIN:
                    title = getString(R.string.AddFormCredentialHelpTitle);
                    content = getString(R.string.AddFormCredentialDescription);
                    event = "Installation_Login_Help";
                    break;
                default:
                    break;
            }

            FlurryAgent.logEvent(event);
            CctvUtils.showHelpDialog(this, title, content, this);
        }
    }

    /**
     * Drops the view and form references so later callbacks' null checks skip UI work, then
     * finishes with the exit animation; callers set the result before calling it.
     */
    private void closeActivity() {
        mAdapter = null;
        mPager = null;
        mTitle = null;
        mBack = null;
        mHelp = null;
        mName = null;
        mIp = null;
        mPort = null;
        mLogin = null;
        mPwd = null;
        mIndicator = null;

        finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.slide_out_to_right);
    }

    /**
     * True when another equipment with a camera on the same board page as firstIndex has a kind 0
     * address equal to this equipment's, compared through Address.equals.
     */
    private boolean equipementExists(int firstIndex, Equipment equipment) {

        boolean result = false;

        final int addrType = 0;

        Address ipAddr = Model.fetchSingle(
                ModelQuery.select().from(Address.class)
                        .where(C.and(C.eq("ZEQUIPMENT", equipment.getmId()), C.eq("ZKIND", addrType))).getQuery(),
                Address.class);

        // First position of the board page holding firstIndex, positions being 1-based. If
        // MAX_ITEM_BY_PAGE were 6, firstIndex 8 gives (7 / 6) * 6 + 1 = 7, so positions 7 to 12
        // are scanned; firstIndex 0 gives -1 / 6 = 0 under integer truncation, so 1.
        int pageStartPosition = ((firstIndex - 1) / CctvApp.MAX_ITEM_BY_PAGE) * CctvApp.MAX_ITEM_BY_PAGE + 1;

        List<BoardItem> boardItems = Model.fetchQuery(
                ModelQuery.select().from(BoardItem.class)
                        .where(C.and(
                                C.geq("ZPOSITION", pageStartPosition),
                                C.lt("ZPOSITION", pageStartPosition + CctvApp.MAX_ITEM_BY_PAGE)))
                        .getQuery(), BoardItem.class);

        for (BoardItem item : boardItems) {

            // Board items without a camera cannot belong to any equipment.
            if (item.getmCamera() == null) {
                continue;
            }

            Equipment eq = item.getmCamera().getmEquipment();
            // The equipment under test is skipped by id, so it never matches itself.
            if (eq != null && equipment.getmId() != eq.getmId()) {
                Address otherIpAddr = Model
                        .fetchSingle(
                                ModelQuery.select().from(Address.class)
                                        .where(C.and(C.eq("ZEQUIPMENT", eq.getmId()), C.eq("ZKIND", addrType)))
                                        .getQuery(),
                                Address.class);

                if (ipAddr.equals(otherIpAddr)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * A result counts as success only when token[0], the login token, and token[1], the channel
     * count, are both present; token[2] is an optional type string.
     */
    @Override
    public void onConnectionFinish(Object[] token, int index) {

        FlurryAgent.endTimedEvent("Connect_Equipment_Time");
        DebugUtils.logd("CCTV", "token is null ? " + (token == null));

        if (mEquipmentToAdd != null) {
            mEquipmentToAdd.setConnecting(false);
        }
        if (mEquipmentToAdd != null && token != null && token[0] != null && token[1] != null) {
            // A duplicate sends the user back to the IP page and shows an error instead of adding
            // anything.
            if (equipementExists(mFirstIndex, mEquipmentToAdd)) {
                if (mPager != null) {
                    mPager.setCurrentItem(AddFormType.IP.ordinal());
                }
                // The duplicate's rows go, so a form left here leaves none behind.
                mEquipmentToAdd.deleteWithDeviceAndAddresses();
                mEquipmentToAdd = null;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.AddFormPopupErrorTitle));
                alertDialog.setMessage(getString(R.string.AddFormPopupErrorButtonMessage));
                alertDialog.setPositiveButton(getString(R.string.AddFormPopupErrorButtonOK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
            } else {
                // On success the equipment joins the shared CctvApp.sEquipmentList and its
                // connection handler keeps the login token and channel count.
                CctvApp.sEquipmentList.add(mEquipmentToAdd);
                mEquipmentToAdd.getConnectionHandler().setLoginToken(token[0]);
                mEquipmentToAdd.getConnectionHandler().setChannelCount((Integer) token[1]);

                int channelCount = (Integer) token[1];
                List<Camera> cameraList = new ArrayList<>();
                for (int i = 0; i < channelCount; i++) {

                    // A single-channel recorder keeps the plain name; otherwise "Home" with 3
                    // channels gives "Home - Cam 01" to "Home - Cam 03".
                    String name = channelCount == 1 ? mEquipmentToAdd.getmName() : mEquipmentToAdd.getmName() + " - Cam " + String.format("%02d", i + 1);
                    Camera camera = new Camera(name, i, mEquipmentToAdd);

                    cameraList.add(camera);
                    camera.insert();

                    int newPosition = mFirstIndex + i;
                    // Cameras whose position would pass the last slot of the last page still get a
                    // camera row, but no board item.
                    if (newPosition <= CctvApp.MAX_PAGE_NUMBER * CctvApp.MAX_ITEM_BY_PAGE) {
                        BoardItem newCamItem = new BoardItem(newPosition, camera);
                        newCamItem.insert();
                    }
                }
                mEquipmentToAdd.setCameras(new EntityList<>(Equipment.class, Camera.class, mEquipmentToAdd, cameraList));
                // Saved after the cameras are attached so the equipment row reflects them.
                mEquipmentToAdd.update();

                // Update mBoardItemsSaved
                int listSize = mBoardItemsSaved == null ? 0 : mBoardItemsSaved.size();
                for (int posIdx = 0; posIdx < listSize; posIdx++) {
                    BoardItem itemSaved = mBoardItemsSaved.get(posIdx);
                    // The new equipment fills channelCount slots starting at mFirstIndex in place
                    // of one, so later items move by channelCount - 1. For example, with
                    // mFirstIndex 3 and 4 channels, cameras sit at 3 to 6 and a saved item at 4
                    // moves to 7. Items that would pass the board limit leave the board.
                    int newPosition = itemSaved.getmPosition() + (channelCount - 1);
                    if (newPosition <= CctvApp.MAX_PAGE_NUMBER * CctvApp.MAX_ITEM_BY_PAGE) {
                        itemSaved.setmPosition(newPosition);
                        itemSaved.update();
                    } else {
                        itemSaved.delete();
                    }
                }
				
				Map<String, String> loginParams = new HashMap<String,String>();
				loginParams.put("Name", mEquipmentToAdd.getmName());
				loginParams.put("Cameras_Number", String.valueOf(channelCount));
				loginParams.put("Provider", mEquipmentToAdd.getmDevice().getmVendorName());
				// A missing type is logged as an empty string.
				loginParams.put("Type", (token[2] !=null ? (String) token[2] : ""));
				FlurryAgent.logEvent("Installation_Succeeded", loginParams);
				
                Intent intent = new Intent(this, BoardActivity.class);
                // The result intent carries the starting position back to the board.
                intent.putExtra(sPosition, mFirstIndex);
                setResult(RESULT_OK, intent);

                // Saved form values are cleared only here, so a cancelled or failed form keeps
                // them for the next visit.
                clear();
                closeActivity();
            }
        } else {
            // First failure: mark Dahua as failed and rerun the LOGIN step, which deletes this
            // attempt's rows and tries the Raysharp profile. Second failure: the Raysharp flag is
            // set and, because the Dahua flag is already true, the error is shown.
            if (!mDahuaConnectionFailed) {
                mDahuaConnectionFailed = true;
                onClick(AddFormType.LOGIN, mLogin, mPwd);

            } else if (!mRaySharpConnectionFailed) {
                mRaySharpConnectionFailed = true;
                if (!mDahuaConnectionFailed) {
                    onClick(AddFormType.LOGIN, mLogin, mPwd);
                } else {
                    showConnectionError();
                }
            } else {
                showConnectionError();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Resetting both flags makes the next LOGIN step start again with the Dahua profile, and the
     * form returns to the IP page.
     */
    private void showConnectionError() {
        FlurryAgent.logEvent("Installation_Failed");
        mDahuaConnectionFailed = false;
        mRaySharpConnectionFailed = false;
        // The last attempt's rows go, so a form left after the failure leaves none behind.
        if (mEquipmentToAdd != null) {
            mEquipmentToAdd.deleteWithDeviceAndAddresses();
            mEquipmentToAdd = null;
        }
        if (mPager != null) {
            mPager.setCurrentItem(AddFormType.IP.ordinal());
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.AddFormPopupErrorTitle));
        alertDialog.setMessage(getString(R.string.AddFormPopupErrorContent));
        alertDialog.setPositiveButton(getString(R.string.AddFormPopupErrorButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Called after the help dialog closes; toggles the soft keyboard.
     */
    @Override
    public void onDialogClosed() {
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Only NAME, IP and PORT can report a non-empty saved value; any other type, including LOGIN,
     * returns false, so credentials are never offered again.
     */
    @Override
    public boolean hasSaved(AddFormType type) {
        boolean result = true;
        switch (type) {
        case NAME:
            result = (mStaticSavedNAME != null && mStaticSavedNAME.length() > 0);
            break;
        case IP:
            result = (mStaticSavedIP != null && mStaticSavedIP.length() > 0);
            break;
        case PORT:
            result = (mStaticSavedPort != null && mStaticSavedPort.length() > 0);
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

    /**
     * Values for types other than NAME, IP and PORT are ignored.
     */
    @Override
    public void saveCurrent(AddFormType type, String value) {
        switch (type) {
        case NAME:
            mStaticSavedNAME = value;
            break;
        case IP:
            mStaticSavedIP = value;
            break;
        case PORT:
            mStaticSavedPort = value;
            break;
        default:
            break;
        }
    }

    /**
     * Returns null for other types, or when nothing has been saved yet.
     */
    @Override
    public String getSaved(AddFormType type) {
        String saved = null;
        switch (type) {
        case NAME:
            saved = mStaticSavedNAME;
            break;
        case IP:
            saved = mStaticSavedIP;
            break;
        case PORT:
            saved = mStaticSavedPort;
            break;
        default:
            break;
        }
        return saved;
    }

    /**
     * Resets the static form values shared across instances; called after a successful add.
     */
    @Override
    public void clear() {
        mStaticSavedNAME = null;
        mStaticSavedIP = null;
        mStaticSavedPort = null;
    }
}
