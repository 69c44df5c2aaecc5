/*
 * Logs in to a camera device through AVNetSDK on a background thread. It resolves the stored host
 * first and hands back the login return value, channel count and device type as an Object[3]
 * through ConnectionListener.onConnectionFinish on the UI thread. The caller's index is passed
 * back with the result. The task registers itself as the connection status listener, but its
 * onConnectStatus only returns 0.
 */
package com.bradano.cctv.bt.asyntask.connection;

import android.os.AsyncTask;
import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.NetworkUtils;

public class DahuaConnectAsynTask extends AsyncTask<Void, Void, Void> implements ConnectStatusListener {


    private final String LOG_NAME = "DahuaConnectAsynTask";

    private String mLogin;
    private String mPassword;
    private Address mAddress;
    private ConnectionListener mListener = null;
    /**
     * Result slots: [0] AV_Login's return value, [1] channel count, [2] device type. All three
     * stay null when mAddress is null. After an OutOfMemoryError the array itself is null.
     */
    private Object[] mResult;
    private int mIndex;

    // credentials & options
    public DahuaConnectAsynTask(Address addr, String login, String pwd, ConnectionListener listener, int index) {
        mAddress = addr;
        mLogin = login;
        mPassword = pwd;

        mListener = listener;
        mIndex = index;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Allocated before login, so the listener always gets a non-null array unless memory
            // runs out.
            mResult = new Object[3];
            if (mAddress != null) {
                AV_IN_Login refInParam = new AV_IN_Login();

                // The SDK gets the resolved address, and the log line below prints it next to the
                // raw host so the two can be compared.
                refInParam.strDevIP = NetworkUtils.syncResolve(mAddress.getmIp());
                Log.d("MainActivity", "having ip 1 " + refInParam.strDevIP + " " + mAddress.getmIp());
                refInParam.nDevPort = mAddress.getmPort();
                refInParam.strUsername = mLogin;
                refInParam.strPassword = mPassword;
                refInParam.bReconnect = false;
                refInParam.connStatusListener = this;

                AV_OUT_Login refOutParam = new AV_OUT_Login();
                mResult[0] = AVNetSDK.AV_Login(refInParam, refOutParam);
                mResult[1] = refOutParam.nChannelCount;
                mResult[2] = refOutParam.strDeviceType;
            }
        } catch (IllegalStateException e) {
            return null;
        } catch (OutOfMemoryError e) {
            // onPostExecute then calls the listener once, on the UI thread, with a null result.
            mResult = null;
            return null;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DebugUtils.logd("trololo", "OnPostExecute dahua connection .... " + mIndex);
        if (mListener != null) {
            DebugUtils.logd("trololo", "onConnectionFinish dahua connection .... " + mResult);
            // mIndex comes back unchanged, so the caller can match this result to the request that
            // started it.
            mListener.onConnectionFinish(mResult, mIndex);
        }
    }

    @Override
    public int onConnectStatus(AV_HANDLE avHandle, boolean connected, String devIp, int devPort, Object userParam) {
        return 0;
    }
}
