/*
 * Builds a video surface for a camera inside a LinearLayout host and sizes it to the stream's
 * aspect ratio. inflateView empties the host, picks a GL surface class from the camera's device
 * type, and gets the width and height from resize. The returned view is not added to the host
 * here, so callers attach it themselves.
 */
package com.bradano.cctv.bt.activities.abstractions;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;

public class BaseFragment extends Fragment {

    public View inflateView(Context context, Camera camera, LinearLayout parentView, boolean forPlayback, int idx) {

        View view = null;
        // With a null host nothing is created and null is returned.
        if(parentView != null) {

            try{parentView.removeAllViews();}catch(NullPointerException e) {}

            // Only the two listed device types get a surface; any other type returns null and
            // leaves the host emptied.
            Device.Type type = camera.getmDeviceType();
            switch(type) {
                case DAHUA:
                    view = new BasicGLSurfaceView(getActivity());
                    break;
                case RAYSHARP:
                    view = new OpenGLSurfaceView(getActivity());
                    break;
                default:
                    break;
            }

            if(view != null) {

                Point viewSize = resize(context, parentView, CctvApp.DEFAULT_STREAM_WIDTH, CctvApp.DEFAULT_STREAM_HEIGHT, true);

                // A freshly constructed view normally has no layout params yet, so the else branch
                // usually runs.
                LinearLayout.LayoutParams currentLayoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
                if(currentLayoutParams != null) {
                    currentLayoutParams.height = viewSize.y;
                    currentLayoutParams.width = viewSize.x;
                    view.setLayoutParams(currentLayoutParams);
                } else {
                    currentLayoutParams = new LinearLayout.LayoutParams(viewSize.x, viewSize.y);
                }
                view.setLayoutParams(currentLayoutParams);

                parentView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                parentView.setVisibility(View.VISIBLE);

                view.setBackgroundResource(R.color.transparent);
                parentView.setBackgroundResource(R.color.black);

            }
        }

        return view;
    }

    /**
     * Keeps the _x by _y ratio, filling the layout width in portrait or when cam_mode is false and
     * the layout height otherwise. The scale is a truncated integer percentage: a 640 by 480
     * stream in a 1080-wide layout gives 108000 / 640 = 168, so the height is 480 * 168 / 100 =
     * 806 rather than 810. An unmeasured layout reports 0, which makes both sides 0.
     */
    public Point resize(Context context, View layout, int _x, int _y, boolean cam_mode){
        Point point = new Point();

        if( !cam_mode || (cam_mode && context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)){

            // Fit to the layout width, keeping the aspect ratio
            int percentage = layout.getMeasuredWidth()*100/_x;
            int new_y = (_y*percentage)/100;

            _x = layout.getMeasuredWidth();

            _y = new_y;

        }else if ( cam_mode){
            // Fit to the layout height, keeping the aspect ratio
            int percentage = layout.getMeasuredHeight()*100/_y;
            // Example: a 600-high layout and a 640 by 480 stream give 125 percent, so the result
            // is 800 by 600.
            int new_x = (_x*percentage)/100;

            _y = layout.getMeasuredHeight();
            _x = new_x;
        }

        point.x=_x;
        point.y=_y;
        return point;
    }
}
