/*
 * Abstract contract the device wrappers implement: SDK init, a stored channel count, disconnect,
 * PTZ, and starting and closing a live stream, with tokens passed as Object so each implementation
 * casts or ignores them.
 */
package com.bridanix.merchant.wrappers;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.utils.PTZOrder;

public abstract class Wrapper {

	public abstract boolean init();

	public abstract int  getChannelCount();

	public abstract void setChannelCount(int channeCount);

	public abstract void disconnect(Object token);

	public abstract void  sendPtzOrder(Object loginToken, int channelId, PTZOrder ptzOrder, int presetId);

	public abstract void startLiveStream(View streamView, Camera camera, Object loginToken, final StreamListener streamListener, int idx);

	public abstract void closeStream(Object loginToken, GLSurfaceView streamView);

}
