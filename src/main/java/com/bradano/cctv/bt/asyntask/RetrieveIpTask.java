/*
 * Resolves a hostname to an IP address on a background thread and reports back to an
 * IpTaskListener on the UI thread. The listener gets the address on success, a failure call when
 * resolution yields null, or a cancellation call.
 */
package com.bradano.cctv.bt.asyntask;

import android.os.AsyncTask;

import com.bradano.cctv.bt.activities.interfaces.IpTaskListener;
import com.bradano.cctv.bt.utils.NetworkUtils;

class RetrieveIpTask extends  AsyncTask<String, Void, Void> {
    private IpTaskListener mListener;
    private String mIp = null;

    public RetrieveIpTask(IpTaskListener listener){
        mListener = listener;
    }

    @Override
    protected Void doInBackground(String... hostname) {
        // Only the first argument is resolved; executing with no arguments makes hostname[0]
        // throw.
        mIp = NetworkUtils.syncResolve(hostname[0]);
        return null;
    }

    @Override
    protected void onCancelled(){
        super.onCancelled();
        if (mListener != null){
            mListener.onIpTaskCancelled();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (mListener != null){
            // mIp stays null when doInBackground fails to resolve or never set it, and that case
            // is reported as a failure.
            if (mIp != null)
                mListener.onIpTaskSucceed(mIp);
            else
                mListener.onIpTaskFailed();
        }
    }
}
