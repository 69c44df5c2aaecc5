/*
 * Shows one camera's settings in a DialogFragment placed near the top right of the screen, and
 * lets the user change the site name and PTZ flag. The two-argument constructor loads the camera
 * whose id arrives in the intent and initializes it from its equipment. onCreateView builds the
 * fields disabled, and onResume fills them from the equipment and its kind-0 address and attaches
 * the listeners. The modify button toggles edit mode; leaving edit mode writes the fields back to
 * camera, equipment and address, saves them and notifies the listener. Help buttons log an
 * analytics event and show a pop-up.
 */
package com.bradano.cctv.bt.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.CamSettings;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.utils.CctvUtils;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

public class CamSettingsDialog extends DialogFragment implements View.OnClickListener, TextWatcher
{

    public static final String CAMERA_SETTINGS_DIALOG = "CamSettingsDialogTag";

    public interface CamSettingsDialogListener
    {

        /**
         * Called after address, equipment and camera have been updated, with the same Camera
         * instance the dialog edited.
         */
        public void onCamSettingsSaved(Camera camera);

    }

    /**
     * Members
     */
    private EditText mEditLogin;
    private EditText mEditPass;
    private EditText mEditName;
    private EditText mEditIp;
    private EditText mEditPort;
    private ToggleButton mTogglePtz;
    private ImageButton mHelpLogin;
    private ImageButton mHelpPass;
    private ImageButton mHelpName;
    private ImageButton mHelpIp;
    private ImageButton mHelpPort;
    private ImageButton mHelpPtz;
    private Button mModify;
    private Button mBack;
    /**
     * Stays null when the intent carries no usable id or no row matches; onCreateView and onResume
     * branch on it.
     */
    private Camera mCamera = null;
    /**
     * False means read-only fields and the modify label; switchEditionMode flips it after each
     * click.
     */
    private boolean mEditionEnabled = false;
    private CamSettingsDialogListener mListener;

    /**
     * The system recreates the dialog with this constructor, so the listener and camera are lost
     * after a recreation and modify stays disabled.
     */
    public CamSettingsDialog()
    {
    }

    public CamSettingsDialog(Intent intent, CamSettingsDialogListener listener)
    {

        /* Dialog without title */
        setStyle(STYLE_NO_TITLE, 0);

        mListener = listener;

        // Retrieve camera if passed in intent
        Bundle extras = intent.getExtras();

        // Without the id key the dialog opens empty, with modify disabled.
        if (extras != null && extras.containsKey(CamSettings.CAMERA_ID_KEY))
        {

            int camIdx = extras.getInt(CamSettings.CAMERA_ID_KEY, -1);
            // Ids of 0 or below skip the lookup, including the -1 default, so mCamera stays null.
            if (camIdx > 0)
            {

                // Looks up the camera row whose primary key column Z_PK equals the id.
                mCamera = Model.fetchSingle(
                    ModelQuery.select().from(Camera.class).where(C.eq("Z_PK", camIdx)).getQuery(),
                    Camera.class);
                if (mCamera != null)
                {

                    // The device type comes from the vendor UID of the camera's equipment device;
                    // both must be non-null here.
                    Device.Type type = Device.Type
                        .getTypeForVendorUID(mCamera.getmEquipment().getmDevice().getmVendorUID());
                    CctvUtils.sInitCameraWithEquipmentId(mCamera, mCamera.getmEquipment().getmId(), type);

                }

            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View layout = inflater.inflate(R.layout.cam_settings, container, false);

        mEditLogin = (EditText)layout.findViewById(R.id.login_edit);
        mEditPass = (EditText)layout.findViewById(R.id.pass_edit);
        mEditName = (EditText)layout.findViewById(R.id.sitename_edit);
        mEditIp = (EditText)layout.findViewById(R.id.ip_edit);
        mEditPort = (EditText)layout.findViewById(R.id.port_edit);
        mTogglePtz = (ToggleButton)layout.findViewById(R.id.ptz_toggle);

        mHelpLogin = (ImageButton)layout.findViewById(R.id.login_help);
        mHelpPass = (ImageButton)layout.findViewById(R.id.pass_help);
        mHelpName = (ImageButton)layout.findViewById(R.id.sitename_help);
        mHelpIp = (ImageButton)layout.findViewById(R.id.ip_help);
        mHelpPort = (ImageButton)layout.findViewById(R.id.port_help);
        mHelpPtz = (ImageButton)layout.findViewById(R.id.ptz_help);

        // Every field starts read-only; only switchEditionMode re-enables the name and PTZ toggle.
        mEditLogin.setEnabled(false);
        mEditPass.setEnabled(false);
        mEditName.setEnabled(false);
        mEditIp.setEnabled(false);
        mEditPort.setEnabled(false);
        mTogglePtz.setEnabled(false);


        mModify = (Button)layout.findViewById(R.id.modify);
        // Without a camera there is nothing to edit or save.
        mModify.setEnabled(mCamera != null);
        mBack = (Button)layout.findViewById(R.id.back);

        ScrollView scrollview = (ScrollView) layout.findViewById(R.id.scrollview);

        // Letting the scroll view take focus before its children keeps any EditText from grabbing
        // focus when the dialog opens.
        scrollview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollview.setFocusable(true);
        scrollview.setFocusableInTouchMode(true);

        return layout;

    }

    @Override
    public void onStart()
    {

        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and then the window is
        // left alone.
        if (getDialog() != null)
        {

            // Get current window
            Window window = getDialog().getWindow();

            // Resize width and height
            int width = getResources().getDimensionPixelSize(R.dimen.cam_settings_popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.cam_settings_popup_height);
            window.setLayout(width, height);

            // Relocate to top right
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // With right gravity, x counts from the right edge, so the window sits 2 px in from
            // the top and right.
            wlp.x = 2;
            wlp.y = 2;
            window.setAttributes(wlp);

        }

    }

    @Override
    public void onResume()
    {

        super.onResume();

        // With no camera, the fields stay empty and modify stays disabled.
        if (mCamera != null)
        {

            Equipment eq = mCamera.getmEquipment();

            Address addr;

            if (eq != null)
            {

                mEditLogin.setText(eq.getmLogin());
                mEditPass.setText(eq.getmPassword());
                mEditName.setText(mCamera.getmName());

                mTogglePtz.setChecked(mCamera.ismPtzActivated());

                // Reads the equipment's address row with ZKIND 0; switchEditionMode uses the same
                // query to write it back.
                addr = Model.fetchSingle(ModelQuery.select().from(Address.class).where(
                    C.and(C.eq("ZEQUIPMENT", eq.getmId()),
                          C.eq("ZKIND", 0))).getQuery(),
                                         Address.class);

                if (addr != null)
                {

                    mEditIp.setText(addr.getmIp());
                    // The port is shown as decimal text, which switchEditionMode parses back with
                    // Integer.valueOf.
                    mEditPort.setText(String.valueOf(addr.getmPort()));

                }

            }

        }

        // Null checks matter because closeActivity clears these fields before dismissing.
        if (mModify != null)
        {

            mModify.setOnClickListener(this);

        }

        if (mBack != null)
        {

            mBack.setOnClickListener(this);

        }

        if (mHelpLogin != null)
        {

            mHelpLogin.setOnClickListener(this);

        }

        if (mHelpPass != null)
        {

            mHelpPass.setOnClickListener(this);

        }

        if (mHelpName != null)
        {

            mHelpName.setOnClickListener(this);

        }

        if (mHelpIp != null)
        {

            mHelpIp.setOnClickListener(this);

        }

        if (mHelpPort != null)
        {

            mHelpPort.setOnClickListener(this);

        }

        if (mHelpPtz != null)
        {

            mHelpPtz.setOnClickListener(this);

        }

        if(mEditName != null)
        {

            // From here on, every change to the name text re-evaluates whether modify is enabled.
            mEditName.addTextChangedListener(this);

        }

    }

    @Override
    public void onClick(View view)
    {

        int viewID = view.getId();

        // back button
        if (mBack != null && viewID == mBack.getId())
        {

            closeActivity();

        }

        // modify/validate button
        if (mModify != null)
        {

            if (viewID == mModify.getId())
            {
                // The first click enters edit mode; the second saves and returns to read-only.
                switchEditionMode(!mEditionEnabled);
            }

        }

        // Login help pop-up
        if (mHelpLogin != null)
        {

            if (viewID == mHelpLogin.getId())
            {

                showHelpDialog(R.string.HelpTitleLogin, R.string.HelpContentLogin, "Camera_Settings_Login_Help");

            }

        }

        // Password help pop-up
        if (mHelpPass != null)
        {

            if (viewID == mHelpPass.getId())
            {

                showHelpDialog(R.string.HelpTitlePass, R.string.HelpContentPass, "Camera_Settings_Password_Help");

            }

        }

        // Site name help pop-up
        if (mHelpName != null)
        {

            if (viewID == mHelpName.getId())
            {

                showHelpDialog(R.string.HelpTitleName, R.string.HelpContentName, "Camera_Settings_Name_Help");

            }

        }

        // IP help pop-up
        if (mHelpIp != null)
        {

            if (viewID == mHelpIp.getId())
            {

                showHelpDialog(R.string.HelpTitleIp, R.string.HelpContentIp, "Camera_Settings_IP_Help");

            }

        }

        // Port help pop-up
        if (mHelpPort != null)
        {

            if (viewID == mHelpPort.getId())
            {

                showHelpDialog(R.string.HelpTitlePort, R.string.HelpContentPort, "Camera_Settings_Port_Help");

            }

        }

        // PTZ help pop-up
        if (mHelpPtz != null)
        {

            if (viewID == mHelpPtz.getId())
            {

                showHelpDialog(R.string.HelpTitlePtz, R.string.HelpContentPtz, "Camera_Settings_PTZ_Help");

            }

        }

    }

    /**
     * title and message are string resource ids, resolved before being passed to the shared help
     * pop-up.
     */
    private void showHelpDialog(int title, int message, String analyticsEvent)
    {

        //Analytics sending event
        FlurryAgent.logEvent(analyticsEvent);

        //Displaying pop-up help
        CctvUtils.showHelpDialog(getActivity(), getString(title), getString(message), null);

    }

    /**
     * Passing false saves, so mCamera must be non-null; modify is enabled at creation only when a
     * camera was loaded.
     */
    private void switchEditionMode(boolean editionEnabled)
    {
        mModify.setText(getString(editionEnabled ? R.string.EditCamValidate : R.string.EditCamModify));
        // Only site name / ptz are editable
        mEditName.setEnabled(editionEnabled);
        mTogglePtz.setEnabled(editionEnabled);

        //If a modification was made
        if (editionEnabled == false)
        {

            //Analytics
            FlurryAgent.logEvent("Camera_Settings_Edited");

            // Login and password fields are never enabled, so these are the values onResume
            // loaded.
            String login = mEditLogin.getText().toString();
            String pass = mEditPass.getText().toString();

            mCamera.setmLogin(login);
            mCamera.setmPassword(pass);
            mCamera.setmName(mEditName.getText().toString());
            mCamera.setmPtzActivated(mTogglePtz.isChecked());

            Equipment equipment = mCamera.getmEquipment();
            equipment.setmLogin(login);
            equipment.setmPassword(pass);

            Address addr;

            addr = Model.fetchSingle(ModelQuery.select().from(Address.class).where(
                C.and(C.eq("ZEQUIPMENT", equipment.getmId()),
                      C.eq("ZKIND", 0))).getQuery(),
                                     Address.class);

            if (addr != null)
            {

                addr.setmIp(mEditIp.getText().toString());
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text; the
                // port field is never enabled, so it holds the value written in onResume.
                addr.setmPort(Integer.valueOf(mEditPort.getText().toString()));
                addr.update();

            }

            // The address is saved first, then equipment, then camera; the listener hears only
            // after all three updates.
            equipment.update();
            mCamera.update();

            mListener.onCamSettingsSaved(mCamera);

        }

        // Stored last so the next modify click passes the inverse.
        mEditionEnabled = editionEnabled;

    }

    private void closeActivity()
    {

        // Clearing these makes the null checks in onClick, onResume and afterTextChanged skip them
        // once the dialog is closing.
        mEditLogin = null;
        mEditPass = null;
        mEditName = null;
        mEditIp = null;
        mEditPort = null;
        mModify = null;
        mBack = null;

        dismiss();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable)
    {

        if (mModify != null)
        {

            // An empty name disables modify, so edit mode cannot be left with a blank site name;
            // typing one character, e.g. "A", re-enables it.
            mModify.setEnabled(editable.toString().length() > 0);

        }

    }

}
