/*
 * Shows the legal mentions text, built from two localized strings around the BRIDANIX declination,
 * with a back button and two images that open a website through CctvUtils.showWebsite. The legal
 * logo passes false and the other image passes true. Views are looked up and wired in
 * inflateViews, and clicks are dispatched by view id. Unlike the information screen, closing only
 * finishes this activity and starts nothing.
 */
package com.bradano.cctv.bt.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.abstractions.BaseActivity;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DeclinationType;

/**
 * Legal Mentions activity
 *
 */
public class LegalMentionsActivity extends BaseActivity implements View.OnClickListener {

    private Button mBackButton;
    private ImageView mLegalLogo;
    private ImageView mLegalBradano;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out_after_delay);
        setContentView(R.layout.legal_mentions);
        setRequestedOrientation(CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void inflateViews() {
        // A view is looked up and given the listener only while its field is null, so a repeat
        // call does no work for it.
        if (mBackButton == null) {
            mBackButton = (Button) findViewById(R.id.back);
            mBackButton.setOnClickListener(this);
        }
        if (mLegalLogo == null) {
            mLegalLogo = (ImageView) findViewById(R.id.legal_logo);
            mLegalLogo.setOnClickListener(this);
        }
        if (mLegalBradano == null) {
            mLegalBradano = (ImageView) findViewById(R.id.legal_bradano);
            mLegalBradano.setOnClickListener(this);
        }

        TextView legalText = (TextView) findViewById(R.id.legal_text);
        // The legal text is the first localized part, the BRIDANIX declination name, then the
        // second part, each separated by a single space.
        legalText.setText(getString(R.string.InfoText1) + " " + DeclinationType.valueOf("BRIDANIX") + " " + getString(R.string.InfoText2));
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        // The back button test checks for null because closeActivity clears that field.
        if (mBackButton != null && viewID == mBackButton.getId()) {
            closeActivity();
        }
        if (mLegalLogo != null && viewID == mLegalLogo.getId()) {
            CctvUtils.showWebsite(this, false);
        }
        if (mLegalBradano != null && viewID == mLegalBradano.getId()) {
            CctvUtils.showWebsite(this, true);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    /**
     * Only the back button field is cleared. The exit transition is set after finish so it
     * replaces the default closing animation.
     */
    private void closeActivity() {
        mBackButton = null;
        finish();
        overridePendingTransition(R.anim.fade_enter, R.anim.slide_out_to_right);
    }

}
