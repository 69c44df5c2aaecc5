// Stand-in for the vendor SDK's IViewListener: messages from a play view to its owner.
package com.mm.android.avplaysdk;

import android.view.SurfaceView;

public interface IViewListener {
    void onViewMessage(int nMessage, SurfaceView view, int nParam);
}
