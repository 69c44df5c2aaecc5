package com.mm.android.avtest;

import android.app.Activity;
import android.os.Bundle;

public class AVPlaySDKActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the main layout is inflated; nothing else is set up.
        setContentView(R.layout.main);

    }
}
