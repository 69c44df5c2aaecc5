/*
 * Only a launch counter and a dontShow flag are kept, in a private preferences file. Once the flag
 * is set, every call returns before reading or writing the counter. The dialog is built on the
 * context passed in, so that context must be able to show windows, such as an activity. Each write
 * uses commit, which saves it synchronously before the next step.
 */
package com.bradano.cctv.bt.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Rate-this-app prompt: counts launches and, every LAUNCHES_UNTIL_PROMPT launches, asks the user to
 * rate the app on the store until the user rates or declines.
 */
public class Appirater {

    private static final String PREFS_NAME = "Appirater";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String DONT_SHOW = "dontShow";
    private static final int LAUNCHES_UNTIL_PROMPT = 10;

    public static void appLaunched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW, false)) {
            return;
        }
        // For example, a stored 3 becomes 4 and the call returns, while a stored 9 becomes 10, 0
        // is stored and the prompt appears.
        int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        // The count starts again at each prompt, so "Remind me later" asks again after as many launches.
        prefs.edit().putInt(LAUNCH_COUNT, launches < LAUNCHES_UNTIL_PROMPT ? launches : 0).commit();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        // The application's label appears in the title, the message and the rate button.
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store opens, so later launches skip the
                        // prompt.
                        prefs.edit().putBoolean(DONT_SHOW, true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining is permanent in the same way as rating; only the neutral
                        // button leaves counting active.
                        prefs.edit().putBoolean(DONT_SHOW, true).commit();
                    }
                })
                .show();
    }
}
