/*
 * Splash screen that sets the orientation and analytics when it is created and loads data in the
 * background hook of RoboSplashActivity. It then starts the board and finishes itself. The
 * background step starts mapping if needed and fills the shared static equipment list from the
 * database when that list is null or empty.
 */
package com.bradano.cctv.bt.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.abstractions.RoboSplashActivity;
import com.bradano.cctv.bt.analytics.ApplicationAnalytics;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.utils.CctvUtils;

import org.orman.mapper.Model;

public class SplashActivity extends RoboSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(CctvUtils.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Analytics are set up here, before the splash event is tracked.
        CctvApp.getInstance().initAnalytics(this);
        ApplicationAnalytics.getInstance().track("splash");
    }

    @Override
    protected void doStuffInBackground() {
        super.doStuffInBackground();
        CctvUtils.startMappingIfNeeded(getApplicationContext());
        try {
            // A list that already has entries is kept. Any exception from the fetch is swallowed,
            // leaving the list as it was.
            if(CctvApp.sEquipmentList == null || CctvApp.sEquipmentList.size() == 0) {
                CctvApp.sEquipmentList = Model.fetchAll(Equipment.class);
            }
        } catch (Exception e) {}
    }

    @Override
    protected void startNextActivity() {
        Intent intent = new Intent(SplashActivity.this, BoardActivity.class);
        startActivity(intent);
        andFinishThisOne();
    }

}
