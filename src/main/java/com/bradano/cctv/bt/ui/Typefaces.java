/*
 * A process-wide cache that creates each asset font once per path and returns that same Typeface
 * on later calls. Synchronizing on the map makes the check and the insert one step, so two threads
 * cannot both create the font for the same path.
 */
package com.bradano.cctv.bt.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> sTypefaces = new Hashtable<>();

    public static Typeface get(Context context, String assetPath) {
        synchronized (sTypefaces) {
            if (!sTypefaces.containsKey(assetPath)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(),
                        assetPath);
                sTypefaces.put(assetPath, t);
            }
            return sTypefaces.get(assetPath);
        }
    }
}
