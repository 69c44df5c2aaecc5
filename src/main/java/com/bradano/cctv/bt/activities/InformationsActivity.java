/*
 * Shows the information screen. Its rows lead to the legal mentions screen, the two help modes and
 * a website, and its header shows a software label and the installed version. onCreate sets the
 * layout and orientation, inflateViews looks up and wires the views, and onClick dispatches by the
 * id of the clicked view. The back button and the system back key both call closeActivity, which
 * clears four of the view fields, starts the board screen and finishes this one.
 */
package com.bradano.cctv.bt.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.abstractions.BaseActivity;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DeclinationType;

/**
 * Information activity
 *
 */
public class InformationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each view field starts null, and inflateViews fills it only while it is still null, so a
     * repeated call neither looks the view up again nor registers the listener twice.
     */
    private Button mBackButton;
    private RelativeLayout mLegalMention;
    private RelativeLayout mOverallHelp;
    private RelativeLayout mCameraHelp;
    private ImageView mLegalLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out_after_delay);
        setContentView(R.layout.info);
        // Tablets follow the sensor in landscape, and every other device is locked to portrait.
        setRequestedOrientation(CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void inflateViews() {
        if (mBackButton == null) {
            mBackButton = (Button) findViewById(R.id.back);
            mBackButton.setOnClickListener(this);
        }
        if (mLegalMention == null) {
            mLegalMention = (RelativeLayout) findViewById(R.id.legal_mentions);
            mLegalMention.setOnClickListener(this);
        }
        if (mOverallHelp == null) {
            mOverallHelp = (RelativeLayout) findViewById(R.id.overall_help);
            mOverallHelp.setOnClickListener(this);
        }
        if (mCameraHelp == null) {
            mCameraHelp = (RelativeLayout) findViewById(R.id.cam_help);
            mCameraHelp.setOnClickListener(this);
        }
        if (mLegalLogo == null) {
            mLegalLogo = (ImageView) findViewById(R.id.legal_logo);
            mLegalLogo.setOnClickListener(this);
        }

        TextView infoSoftware = (TextView) findViewById(R.id.info_software);
        // The software label is the BRIDANIX declination name followed by the localized software
        // string.
        infoSoftware.setText(DeclinationType.valueOf("BRIDANIX") + " " + getString(R.string.InfoSoftware));

        // The version string starts as the localized label alone, and versionName is appended
        // after a space only when the package lookup succeeds, so a failed lookup still shows the
        // label with no number.
        String version = getString(R.string.InfoVersion);
        try {
            // Flags of 0 request the basic package record, which already carries versionName.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = version + " " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionText = (TextView) findViewById(R.id.version);
        versionText.setText(version);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        // Each branch tests its field for null first, so once closeActivity has cleared a field,
        // that view no longer matches.
        if (mBackButton != null && viewID == mBackButton.getId()) {
            closeActivity();
        }
        if (mLegalMention != null && viewID == mLegalMention.getId()) {
            startActivity(new Intent(this, LegalMentionsActivity.class));
        }
        if (mOverallHelp != null && viewID == mOverallHelp.getId()) {
            startHelpActivity(true);
        }
        if (mCameraHelp != null && viewID == mCameraHelp.getId()) {
            startHelpActivity(false);
        }
        if (mLegalLogo != null && viewID == mLegalLogo.getId()) {
            CctvUtils.showWebsite(this, false);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    /**
     * Logs the analytics event named for the chosen mode, then opens HelpActivity with the overall
     * flag and with HELP_FROM_BOARD set to false.
     */
    private void startHelpActivity(boolean overall) {
        FlurryAgent.logEvent(overall ? "Informations_General_Help" : "Informations_Camera_Help");

        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra(HelpActivity.HELP_OVERALL, overall);
        intent.putExtra(HelpActivity.HELP_FROM_BOARD, false);

        startActivity(intent);
    }

    /**
     * Clears the back, legal, overall-help and camera-help fields but leaves the logo field set.
     * It then starts the board screen before finishing, and sets the exit transition after finish
     * so it replaces the default closing animation.
     */
    private void closeActivity() {
        mBackButton = null;
        mLegalMention = null;
        mOverallHelp = null;
        mCameraHelp = null;

        Intent intent = new Intent(this, BoardActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.slide_out_to_right);
    }

}
