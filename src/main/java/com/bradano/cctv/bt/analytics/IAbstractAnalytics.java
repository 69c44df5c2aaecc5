/*
 * Analytics backend contract: set up with a Context, track named events, then flush.
 */
package com.bradano.cctv.bt.analytics;

import android.content.Context;

public interface IAbstractAnalytics {
    void init(Context context);

    void track(String name);

    void flush();
}
