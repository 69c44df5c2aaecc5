/*
 * Shows one stored camera's connection settings and lets the user rename it and toggle its PTZ
 * flag. onCreate loads the camera whose primary key arrives in the intent and sets every field
 * read-only. onResume then fills the fields from the camera, its equipment and that equipment's
 * address, and attaches the listeners. The modify button flips an edit mode, and leaving that mode
 * writes the values back to both the camera and its equipment. afterTextChanged makes the name
 * field gate the modify button.
 */
package com.bradano.cctv.bt.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.utils.CctvUtils;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

/**
 * Other activities open this screen with an extra under CAMERA_ID_KEY that holds the camera's
 * Z_PK. Without it the screen stays read-only with empty fields.
 */
public class CamSettings extends Activity implements TextWatcher, View.OnClickListener {
    /* Static data
     * ************************************************************** */
    public static final String CAMERA_ID_KEY = "CamSettings:CameraID";
    /* Layout */
    private EditText mEditLogin, mEditPass, mEditName, mEditIp, mEditPort;
    private ToggleButton mTogglePtz;
    private ImageButton mHelpLogin, mHelpPass, mHelpName, mHelpIp, mHelpPort, mHelpPtz;
    private Button mModify;
    private Button mBack;

    /* Data */
    private Camera mCamera = null;
    /**
     * Starts false, so the first tap on modify enters edit mode and the second tap saves.
     */
    private boolean mEditionEnabled = false;

    /* Activity methods
     * ************************************************************** */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out_after_delay);
        setContentView(R.layout.cam_settings);
        setRequestedOrientation((CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        /* Retrieve intent data */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(CAMERA_ID_KEY)) {
                int camIdx = extras.getInt(CAMERA_ID_KEY, -1);
                // Only positive ids are looked up, so 0 or a missing int value (read as -1) leaves
                // mCamera null.
                if (camIdx > 0) {
                    mCamera = Model.fetchSingle(ModelQuery.select().from(Camera.class).where(C.eq("Z_PK", camIdx)).getQuery(), Camera.class);
                    // Assumes a fetched camera always has an equipment with a device, because both
                    // are dereferenced with no check.
                    if (mCamera != null) {
                        // Resolve the device type
                        final Device.Type type = Device.Type.getTypeForVendorUID(mCamera.getmEquipment().getmDevice().getmVendorUID());
                        // Initialize the camera from its equipment
                        CctvUtils.sInitCameraWithEquipmentId(mCamera, mCamera.getmEquipment().getmId(), type);
                    }
                }
            }
        }

        /* UI */
        mEditLogin = (EditText) findViewById(R.id.login_edit);
        mEditPass = (EditText) findViewById(R.id.pass_edit);
        mEditName = (EditText) findViewById(R.id.sitename_edit);
        mEditIp = (EditText) findViewById(R.id.ip_edit);
        mEditPort = (EditText) findViewById(R.id.port_edit);

        mTogglePtz = (ToggleButton) findViewById(R.id.ptz_toggle);

        // Help buttons
        mHelpLogin = (ImageButton) findViewById(R.id.login_help);
        mHelpPass = (ImageButton) findViewById(R.id.pass_help);
        mHelpName = (ImageButton) findViewById(R.id.sitename_help);
        mHelpIp = (ImageButton) findViewById(R.id.ip_help);
        mHelpPort = (ImageButton) findViewById(R.id.port_help);
        mHelpPtz = (ImageButton) findViewById(R.id.ptz_help);

        // Every field starts read-only, and switchEditionMode later unlocks only the name and the
        // PTZ toggle.
        mEditLogin.setEnabled(false);
        mEditPass.setEnabled(false);
        mEditName.setEnabled(false);
        mEditIp.setEnabled(false);
        mEditPort.setEnabled(false);
        mTogglePtz.setEnabled(false);

        // Validation buttons
        mModify = (Button) findViewById(R.id.modify);
        // Without a camera there is nothing to edit or save.
        mModify.setEnabled(mCamera != null);
        mBack = (Button) findViewById(R.id.back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera != null) {
            Equipment eq = mCamera.getmEquipment();
            if (eq != null) {
                mEditLogin.setText(eq.getmLogin());
                mEditPass.setText(eq.getmPassword());
                mEditName.setText(mCamera.getmName());
                mTogglePtz.setChecked(mCamera.ismPtzActivated());
                // Get other fields
                Address addr = Model.fetchSingle(ModelQuery.select().from(Address.class).where(C.and(C.eq("ZEQUIPMENT", eq.getmId()), C.eq("ZKIND", 0))).getQuery(), Address.class);
                // Only the equipment's address row with kind 0 is read. If none matches, the IP
                // and port fields stay empty.
                if (addr != null) {
                    mEditIp.setText(addr.getmIp());
                    mEditPort.setText(String.valueOf(addr.getmPort()));
                }
            }
        }
        // Listeners are attached here rather than in onCreate, and every registration is guarded
        // because closeActivity nulls some of these views.
        if (mModify != null) {
            mModify.setOnClickListener(this);
        }
        if (mBack != null) {
            mBack.setOnClickListener(this);
        }
        if (mHelpLogin != null) {
            mHelpLogin.setOnClickListener(this);
        }
        if (mHelpPass != null) {
            mHelpPass.setOnClickListener(this);
        }
        if (mHelpName != null) {
            mHelpName.setOnClickListener(this);
        }
        if (mHelpIp != null) {
            mHelpIp.setOnClickListener(this);
        }
        if (mHelpPort != null) {
            mHelpPort.setOnClickListener(this);
        }
        if (mHelpPtz != null) {
            mHelpPtz.setOnClickListener(this);
        }
        // Added after the fields are filled, so the setText calls above do not reach
        // afterTextChanged on the first resume.
        if (mEditName != null) {
            mEditName.addTextChangedListener(this);
        }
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
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Starts as true so that the back key is reported as consumed, while every other key falls
        // through to the superclass.
        boolean cancel = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                closeActivity();
                break;
            }
            default: {
                cancel = false;
                break;
            }
        }
        return cancel || super.onKeyDown(keyCode, event);
    }

    /**
     * Handles a click on one of the activity's button.
     *
     * @param view Current view.
     */
    public void onClick(View view) {
        int viewID = view.getId();
        if (mBack != null && viewID == mBack.getId()) {
            closeActivity();
        }
        if (mModify != null && viewID == mModify.getId()) {
            // Passes the opposite of the current mode, so each tap alternates between unlocking
            // the fields and saving them.
            switchEditionMode(!mEditionEnabled);
        }
        // Display help dialogs
        if (mHelpLogin != null && viewID == mHelpLogin.getId()) {
            showHelpDialog(R.string.HelpTitleLogin, R.string.HelpContentLogin, "Camera_Settings_Login_Help");
        }
        if (mHelpPass != null && viewID == mHelpPass.getId()) {
            showHelpDialog(R.string.HelpTitlePass, R.string.HelpContentPass, "Camera_Settings_Password_Help");
        }
        if (mHelpName != null && viewID == mHelpName.getId()) {
            showHelpDialog(R.string.HelpTitleName, R.string.HelpContentName, "Camera_Settings_Name_Help");
        }
        if (mHelpIp != null && viewID == mHelpIp.getId()) {
            showHelpDialog(R.string.HelpTitleIp, R.string.HelpContentIp, "Camera_Settings_IP_Help");
        }
        if (mHelpPort != null && viewID == mHelpPort.getId()) {
            showHelpDialog(R.string.HelpTitlePort, R.string.HelpContentPort, "Camera_Settings_Port_Help");
        }
        if (mHelpPtz != null && viewID == mHelpPtz.getId()) {
            showHelpDialog(R.string.HelpTitlePtz, R.string.HelpContentPtz, "Camera_Settings_PTZ_Help");
        }
    }

    /**
     * Logs the analytics event first and then shows the localized title and message in a dialog.
     */
    private void showHelpDialog(int title, int message, String analyticsEvent) {
        FlurryAgent.logEvent(analyticsEvent);
        CctvUtils.showHelpDialog(this, getString(title), getString(message), null);
    }

    /**
     * Enables or disables editing on fields.
     */
    private void switchEditionMode(boolean enableEdition) {
        // This method dereferences mCamera without a check: modify, which calls it, is enabled only
        // when a camera was loaded.
        mModify.setText(getString(enableEdition ? R.string.EditCamValidate : R.string.EditCamModify));

        /* Fields
         ****************************************************************** */
        // Login, password, ip and port are never editable !
        mEditName.setEnabled(enableEdition);
        // Name and PTZ follow the requested mode, while login, password, IP and port stay
        // disabled.
        mTogglePtz.setEnabled(enableEdition);

        // Saving only happens when edit mode is being left, that is, on the validate tap.
        if (enableEdition == false) {
            FlurryAgent.logEvent("Camera_Settings_Edited");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = getWindow().getCurrentFocus();
            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            /* Save new values */
            String login = mEditLogin.getText().toString();
            String pass = mEditPass.getText().toString();
            mCamera.setmLogin(login);
            mCamera.setmPassword(pass);
            mCamera.setmName(mEditName.getText().toString());
            mCamera.setmPtzActivated(mTogglePtz.isChecked());

            // Login and password are copied to the equipment too, so both rows carry the same
            // credentials. Since those fields are never editable, this writes back the values
            // loaded in onResume.
            Equipment equipment = mCamera.getmEquipment();
            equipment.setmLogin(login);
            equipment.setmPassword(pass);

            /* Update DB */
            equipment.update();
            // The equipment row is updated before the camera row.
            mCamera.update();
        }
        // Update variables
        mEditionEnabled = enableEdition;
    }

    /*
     * Close the current Activity.
     */
    private void closeActivity() {
        // Free previously attached variables
        mEditLogin = null;
        mEditPass = null;
        mEditName = null;
        mEditIp = null;
        mEditPort = null;

        // Once these are null, the null checks in onClick and afterTextChanged make any later
        // click or text event do nothing.
        mModify = null;
        mBack = null;

        // finish is called before overridePendingTransition so the slide-out animation applies to
        // this closing activity.
        finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.slide_out_to_bottom);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mModify != null) {
            // The modify button stays enabled only while the name is non-empty. For example,
            // clearing the name during editing disables it, so an empty name cannot be saved.
            if (s.toString().length() > 0) {
                mModify.setEnabled(true);
            }
            else {
                mModify.setEnabled(false);
            }
        }
    }
}
