package com.bridanix.merchant.wrappers.raysharp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.bradano.cctv.bt.activities.interfaces.SnapshotListener;
import com.bridanix.merchant.wrappers.raysharp.api.SCDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the latest frame of one device channel through the native library, or a black screen while
 * clearScreen is set. A snapshot asked for is read back from the frame buffer after the next draw
 * and saved as a JPEG in the app files directory; the listener gets its absolute path, or null.
 */
public class OpenGLRender implements GLSurfaceView.Renderer {

	public boolean clearScreen;

	private final SCDevice mScDevice = new SCDevice();
	/**
	 * -1 means no device: nothing is rendered, and only clearScreen draws anything.
	 */
	private int mDeviceId = -1;
	private int mDeviceChannel = -1;
	private int mWidth;
	private int mHeight;
	private Context mSnapshotContext;
	private String mSnapshotName;
	private SnapshotListener mSnapshotListener;

	public void setRenderDevice(int deviceId, int deviceChannel) {
		mDeviceId = deviceId;
		mDeviceChannel = deviceChannel;
	}

	public int getDeviceId() {
		return mDeviceId;
	}

	public int getDeviceChannel() {
		return mDeviceChannel;
	}

	/**
	 * Synchronized with saveSnapshot so the three fields change together. A second request before
	 * the next frame replaces the first, and the first listener is never called.
	 */
	public synchronized void takeSnapshot(Context context, String name, SnapshotListener listener) {
		mSnapshotContext = context;
		mSnapshotName = name;
		mSnapshotListener = listener;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mScDevice.opengl2Init();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (clearScreen) {
			GLES20.glClearColor(0, 0, 0, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		} else if (mDeviceId >= 0) {
			mScDevice.render(mDeviceId, mDeviceChannel);
		}
		// This runs after drawing so the read-back holds this frame, which means the listener is
		// called on the GL thread.
		saveSnapshot();
	}

	private synchronized void saveSnapshot() {
		if (mSnapshotName == null) {
			return;
		}
		// Four bytes per RGBA pixel, so 1280x720 needs 3,686,400 bytes.
		ByteBuffer pixels = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		Bitmap frame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		frame.copyPixelsFromBuffer(pixels);
		// GL rows start at the bottom.
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap image = Bitmap.createBitmap(frame, 0, 0, mWidth, mHeight, flip, false);

		String path = null;
		File file = new File(mSnapshotContext.getFilesDir(), mSnapshotName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality is 90, and the path is reported only when compress succeeds.
			if (image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				path = file.getAbsolutePath();
			}
			out.close();
		} catch (IOException e) {
			path = null;
		}
		// Cleared before the callback, even on failure, so a failed snapshot is not retried.
		mSnapshotName = null;
		mSnapshotListener.onSnapshotDone(path);
	}
}
