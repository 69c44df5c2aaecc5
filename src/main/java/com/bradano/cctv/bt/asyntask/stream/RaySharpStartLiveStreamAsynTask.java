/*
 * Starts live playback of one channel of a device id on a background thread through the
 * VideoViewerManager singleton, drawing into an OpenGLSurfaceView. The task reports nothing
 * itself: the listener and index are only passed on to playVideo.
 */
package com.bradano.cctv.bt.asyntask.stream;

import android.os.AsyncTask;
import android.view.View;

import com.bridanix.merchant.wrappers.raysharp.manage.VideoViewerManager;
import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;

public class RaySharpStartLiveStreamAsynTask extends AsyncTask<Void, Void, Void> {
    private final String LOG_NAME = "RaysharpStartLiveStreamAsynTask";
    private OpenGLSurfaceView mGLView = null;
    private int mDvrID = 0;
    private int mChannel = 0;
    private StreamListener mListener = null;
    private int mIndex = 0;


    public RaySharpStartLiveStreamAsynTask(View bsView, int dvrID, int channel, StreamListener listener, int index) {
        // Casts at construction, so a view of any other type throws ClassCastException here; null
        // is allowed.
        mGLView = (OpenGLSurfaceView) bsView;
        mDvrID = dvrID;
        mChannel = channel;
        mListener = listener;
        mIndex = index;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With a null view nothing is started, and this task makes no listener call.
        if (mGLView != null) {
            mGLView.setClearFlag(false);
            VideoViewerManager.getInstance().playVideo(mDvrID, mChannel, mGLView, mListener, mIndex);
            // Binds the view to the same device id and channel that were passed to playVideo just
            // before.
            mGLView.setRenderDevice(mDvrID, mChannel);
        }
        return null;
    }
}
