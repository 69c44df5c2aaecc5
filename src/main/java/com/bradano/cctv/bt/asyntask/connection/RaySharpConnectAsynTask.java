/*
 * Logs in to a device on a background thread through the VideoViewerManager singleton. It passes
 * the host, the port as a string, the credentials, the ConnectionListener and the caller's index.
 * This task has no onPostExecute, so any result reaches the listener through the manager.
 */
package com.bradano.cctv.bt.asyntask.connection;

import android.os.AsyncTask;
import android.util.Log;

import com.bridanix.merchant.wrappers.raysharp.manage.VideoViewerManager;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.NetworkUtils;

public class RaySharpConnectAsynTask extends AsyncTask<Void, Void, Void> {

    private final String LOG_NAME = "RaySharpConnectAsynTask";

    private String mLogin;
    private String mPassword;
    private Address mAddress;
    private int mIndex;
    private ConnectionListener mListener;

    // credentials & options
    public RaySharpConnectAsynTask(Address addr, String login, String pwd, ConnectionListener listener, int index) {
        mAddress = addr;
        mLogin = login;
        mPassword = pwd;
        mListener = listener;
        mIndex = index;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The resolved address is used only in this log line; the login call below gets the raw
        // host from mAddress.
        Log.d("RAYCONN", "having ip 2 " + NetworkUtils.syncResolve(mAddress.getmIp()) + " " + mAddress.getmIp());
        int id = VideoViewerManager.getInstance().login(mAddress.getmIp(), String.valueOf(mAddress.getmPort()), mLogin, mPassword, "", 0, mListener, mIndex);
        // The password is masked here. The id returned by login is only logged and not kept.
        DebugUtils.logd("RAYCONN", "ray connect => ip: " + mAddress.getmIp() + "\n" + "port:" + mAddress.getmPort() + "\n" + "login: " + mLogin + "\n" + "pass:***" + "\n => drvId: " + id);
        return null;
    }
}
