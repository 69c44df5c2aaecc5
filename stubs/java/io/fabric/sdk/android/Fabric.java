// Stand-in for the kit loader Fabric: it only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            // Only logs each kit; Fabric itself initializes the kits given.
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
