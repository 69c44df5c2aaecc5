/*
 * Caches typefaces by asset path, so each font file is loaded from assets once per process.
 * Lookups and first loads are serialized on the map, so concurrent callers share one instance.
 */
package com.bradano.cctv.bt.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

	private static final Hashtable<String, Typeface> sTypefaces = new Hashtable<String, Typeface>();

	public static Typeface get(Context context, String assetPath) {
		// The context is used only on the first load of a given path.
		synchronized (sTypefaces) {
			if (!sTypefaces.containsKey(assetPath)) {
				Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
				sTypefaces.put(assetPath, t);
			}
			return sTypefaces.get(assetPath);
		}
	}
}
