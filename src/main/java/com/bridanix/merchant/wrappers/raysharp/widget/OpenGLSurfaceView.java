/*
 * Binds the view to an OpenGLRender and passes device selection, redraw, clear and snapshot
 * requests on to it. Each constructor calls init, which sets an OpenGL ES 2.0 context and
 * on-demand rendering, so a frame is drawn only after DrawFrame or setClearFlag asks for one.
 */
package com.bridanix.merchant.wrappers.raysharp.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.bradano.cctv.bt.activities.interfaces.SnapshotListener;

public class OpenGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {
	private final static String TAG = OpenGLSurfaceView.class.getSimpleName();

	private OpenGLRender mRenderer;

	public OpenGLSurfaceView(Context context) {
		super(context);
		init();
	}

	/**
	 * GLSurfaceView needs the client version set before setRenderer and the render mode set after
	 * it; a second call to init would set a renderer again, which GLSurfaceView refuses.
	 */
	public void init() {
		setEGLContextClientVersion(2);
		mRenderer = new OpenGLRender();
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

	}

	public OpenGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @param deviceId 设备在播放库中的ID
	 * @param deviceChannel 设备通道在右lib中的ID
	 */
	public void setRenderDevice(int deviceId, int deviceChannel) {
		mRenderer.setRenderDevice(deviceId, deviceChannel);
	}

	public int getRenderDeviceId() {
		return mRenderer.getDeviceId();
	}

	public int getRenderDeviceChannel() {
		return mRenderer.getDeviceChannel();
	}
	
	

	public void DrawFrame() {
		this.requestRender();
	}

	public void setClearFlag(boolean isClear) {
		// The flag is written straight into the renderer, then a render is requested so that the
		// next frame reflects it.
		mRenderer.clearScreen = isClear;
		DrawFrame();
	}

	public void takeSnapshot(Context context,String path,SnapshotListener listener) {
		mRenderer.takeSnapshot(context,path,listener);
	}
	
}
