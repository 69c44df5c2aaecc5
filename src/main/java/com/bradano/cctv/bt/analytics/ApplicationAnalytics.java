/*
 * Singleton that passes each init, track and flush call on to every IAbstractAnalytics in its
 * list. Each item is called inside its own try/catch, so one backend that throws does not stop the
 * ones after it.
 */
package com.bradano.cctv.bt.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAnalytics implements IAbstractAnalytics {

    private static ApplicationAnalytics _instance = new ApplicationAnalytics();
    private List<IAbstractAnalytics> _list;

    public static ApplicationAnalytics getInstance() {
        return _instance;
    }

    private ApplicationAnalytics() {
    }

    @Override
    public void init(Context context) {
        // init must run before track or flush, because _list is null until this line and both of
        // those loop over it.
        _list = new ArrayList<>();
        for (IAbstractAnalytics item : _list) {
            try {
                item.init(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void track(String name) {
        for (IAbstractAnalytics item : _list) {
            try {
                item.track(name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void flush() {
        for (IAbstractAnalytics item : _list) {
            try {
                item.flush();
            } catch (Exception ex) {
            }
        }
    }
}
