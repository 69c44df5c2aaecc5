package com.bradano.cctv.bt.activities.abstractions;

import android.support.v4.app.FragmentActivity;

/**
 * Binds the subclass views in inflateViews on every start, once onCreate has set the content view
 * and read the intent.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, not just once, so inflateViews must tolerate rebinding its views.
        inflateViews();
    }

    protected abstract void inflateViews();
}
