/*
 * Adapts the abstract camera wrapper to the VideoViewerManager singleton, which addresses each
 * device by a DVR id looked up from an IP address. Connecting and starting a live stream run as
 * background tasks kept in fields, so a newer request, stopAllTasks or closeStream can cancel
 * them; PTZ, recording search and playback call the manager directly. mDvrID is set by connect,
 * startLiveStream and startPlayback, and mCamera by the last two; disconnect, closeStream, seek,
 * pause and stopPlayBack read them, so a stream or playback start must come first. Login tokens
 * are accepted but never used.
 */
package com.bridanix.merchant.wrappers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask.Status;
import android.util.Log;
import android.view.View;

import com.bridanix.merchant.wrappers.raysharp.data.PlayInfo;
import com.bridanix.merchant.wrappers.raysharp.manage.VideoViewerManager;
import com.bridanix.merchant.wrappers.raysharp.widget.OpenGLSurfaceView;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackControllerListener;
import com.bradano.cctv.bt.activities.interfaces.PlayBackStreamListener;
import com.bradano.cctv.bt.activities.interfaces.SequenceListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.asyntask.connection.RaySharpConnectAsynTask;
import com.bradano.cctv.bt.asyntask.stream.RaySharpStartLiveStreamAsynTask;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Sequence;
import com.bradano.cctv.bt.utils.DebugUtils;
import com.bradano.cctv.bt.utils.PTZOrder;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class RaySharpSDKWrapper extends Wrapper {

	/**
	 * DVR id of the device last connected, streamed or played; 1 when startLiveStream finds no
	 * equipment address.
	 */
	private int mDvrID;
	private int mChannelCount;

	// asyn task
	private RaySharpConnectAsynTask mConnectAsynTask;
	private RaySharpStartLiveStreamAsynTask mStartLiveStreamAsynTask;
	/**
	 * Camera of the last live stream or playback; later stop, pause and PTZ calls act on its
	 * channel and surface view.
	 */
	private Camera mCamera;

	/**
	 * Milliseconds between a zoom command and the automatic stop sent for it.
	 */
	private static final int PTZ_ZOOM_DELAY = 300;
	private static final int PTZ_SPEED = 30;

	/**
	 * Last order accepted by sendPtzOrder, used to drop repeats; zoom and preset orders reset it
	 * to NONE so they can be sent again.
	 */
	private PTZOrder mCurrentPTZOrder = PTZOrder.NONE;
	/**
	 * Manager command code of the last order sent; a stop reuses it so the device stops that same
	 * movement.
	 */
	private int mCurrentPTZCmd = 0;

	public RaySharpSDKWrapper() {
		super();
		init();
	}

	/**
	 * Only checks that the manager singleton is available; no connection is made.
	 */
	@Override
	public boolean init() {
		VideoViewerManager manager = VideoViewerManager.getInstance();
		return (manager != null);
	}

	@Override
	public int getChannelCount() {
		return mChannelCount;
	}

	@Override
	public void setChannelCount(int channeCount) {
		this.mChannelCount = channeCount;
	}

	/**
	 * Cancels the connect and live-stream tasks if they are pending or running; playback does not
	 * run as a task here and is not touched.
	 */
	public void stopAllTasks() {

		if (mConnectAsynTask != null) {
			Status st = mConnectAsynTask.getStatus();
			if (st == Status.RUNNING || st == Status.PENDING) {
				mConnectAsynTask.cancel(true);
			}
		}

		if (mStartLiveStreamAsynTask != null) {
			Status st = mStartLiveStreamAsynTask.getStatus();
			if (st == Status.RUNNING || st == Status.PENDING) {
				mStartLiveStreamAsynTask.cancel(true);
			}
		}
	}

	/**
	 * ipAddress must be non-null; the DVR id is looked up before the task starts, so disconnect
	 * can log out that device even while the connect task is still running.
	 */
	public void connect(final Address ipAddress, final String login,
			final String password, ConnectionListener listener, int connectionIndex) {
		DebugUtils.logd("RAYCONN", "Connect with ip : " + ipAddress.getmIp());
		if (mConnectAsynTask != null) {
			Status st = mConnectAsynTask.getStatus();
			if (st == Status.RUNNING || st == Status.PENDING) {
				mConnectAsynTask.cancel(true);
			}
		}

		mDvrID = VideoViewerManager.getInstance().getDvrId(ipAddress.getmIp());
		Log.d("MainActivity", mDvrID + " found");
		mConnectAsynTask = new RaySharpConnectAsynTask(ipAddress, login,
				password, listener, connectionIndex);
		mConnectAsynTask.execute();

	}

	@Override
	public void disconnect(Object token) {
		// The token is ignored; the device logged out is the one whose id was stored last.
		VideoViewerManager.getInstance().logout(mDvrID);
	}

	/**
	 * loginToken and surfaceView are not used: the task draws on the camera's own surface view,
	 * for the DVR found from the first address of the camera's equipment. camera must be non-null.
	 */
	@Override
	public void startLiveStream(final View surfaceView, Camera camera,
			final Object loginToken, final StreamListener streamListener,
			int channelId) {
		if (mStartLiveStreamAsynTask != null) {
			Status st = mStartLiveStreamAsynTask.getStatus();
			if (st == Status.RUNNING || st == Status.PENDING) {
				mStartLiveStreamAsynTask.cancel(true);
			}
		}
		mCamera = camera;

		if (mCamera.getmEquipment() != null
				&& mCamera.getmEquipment().getAddresses() != null
				&& !mCamera.getmEquipment().getAddresses().isEmpty()) {
			mDvrID = VideoViewerManager.getInstance().getDvrId(
					mCamera.getmEquipment().getAddresses().get(0).getmIp());
		} else {
			// With no address to look up, the id falls back to 1.
			mDvrID = 1;
		}

		DebugUtils.logd("trololo", "Current DVRID : " + mDvrID);
		mStartLiveStreamAsynTask = new RaySharpStartLiveStreamAsynTask(
				mCamera.getSurfaceView(), mDvrID, mCamera.getmChannel(),
				streamListener, channelId);
		mStartLiveStreamAsynTask.execute();

	}

	/**
	 * Video is stopped and the camera's view is flagged for clearing only when a view is passed
	 * and a camera was started; the passed view is only tested for null.
	 */
	@Override
	public void closeStream(Object loginToken, GLSurfaceView surfaceView) {

		if (mConnectAsynTask != null) {
			Status st = mConnectAsynTask.getStatus();
			if (st == Status.RUNNING || st == Status.PENDING) {
				mConnectAsynTask.cancel(true);
			}
		}

		if (mStartLiveStreamAsynTask != null) {
			Status st = mStartLiveStreamAsynTask.getStatus();
			if (st == Status.RUNNING || st == Status.PENDING) {
				mStartLiveStreamAsynTask.cancel(true);
			}
		}

		if (surfaceView != null && mCamera != null) {
			VideoViewerManager.getInstance().stopVideo(mDvrID,
					mCamera.getmChannel());
			OpenGLSurfaceView glsv = (OpenGLSurfaceView) mCamera
					.getSurfaceView();
			if (glsv != null) {
				glsv.setClearFlag(true);
			}
		}
	}

	/**
	 * Sends one manager PTZ command per change of order. For RIGHT followed by RIGHT, one move is
	 * sent; a following NONE matches no case, so it sends mCurrentPTZCmd (the right command) with
	 * velocity 0 and stop flag 1. Orders without a case, such as FOCUS_ADD, stop the same way.
	 * mCamera must already be set.
	 */
	@Override
	public void sendPtzOrder(final Object loginToken, int channelId,
			PTZOrder ptzOrder, final int presetId) {
		// After a zoom or preset the stored order is NONE, so a NONE arriving next is dropped and
		// no stop is sent for it.
		if (ptzOrder == mCurrentPTZOrder) {
			return;
		}
		mCurrentPTZOrder = ptzOrder;
		int velocity = PTZ_SPEED;
		int dvrId = 1;
		if (mCamera.getmEquipment() != null
				&& mCamera.getmEquipment().getAddresses() != null
				&& !mCamera.getmEquipment().getAddresses().isEmpty()) {
			dvrId = VideoViewerManager.getInstance().getDvrId(
					mCamera.getmEquipment().getAddresses().get(0).getmIp());
		}
		int ptzType = mCurrentPTZCmd;
		boolean bStop = false;

		switch (ptzOrder) {
		case RIGHT:
			ptzType = PlayInfo.NetMsgPTZRight.getValue();
			break;
		case UP:
			ptzType = PlayInfo.NetMsgPTZUp.getValue();
			break;
		case LEFT:
			ptzType = PlayInfo.NetMsgPTZLeft.getValue();
			break;
		case DOWN:
			ptzType = PlayInfo.NetMsgPTZDown.getValue();
			break;
		case ZOOM_ADD:
			ptzType = PlayInfo.NetMsgPTZZoomIn.getValue();
			mCurrentPTZOrder = PTZOrder.NONE;
			break;
		case ZOOM_DEC:
			ptzType = PlayInfo.NetMsgPTZZoomOut.getValue();
			mCurrentPTZOrder = PTZOrder.NONE;
			break;
		case PRESET:
			ptzType = PlayInfo.NetMsgPTZCallPreset.getValue();
			mCurrentPTZOrder = PTZOrder.NONE;
			break;
		default:
			bStop = true;
			velocity = 0;
			break;

		}

		// This is stored before the zoom timer runs and is read when the timer fires, so if
		// another order arrives within the delay, the timer stops that newer command instead.
		mCurrentPTZCmd = ptzType;
		VideoViewerManager.getInstance().ptzControl(dvrId,
				mCamera.getmChannel(), ptzType, presetId, velocity,
				bStop == true ? 1 : 0);
		// Zoom orders are stopped automatically after a short delay
		if ((ptzOrder == PTZOrder.ZOOM_ADD) || (ptzOrder == PTZOrder.ZOOM_DEC)) {
			final int stopDvrId = dvrId;
			TimerTask stopTask = new TimerTask() {
				@Override
				public void run() {
					VideoViewerManager.getInstance().ptzControl(stopDvrId,
							mCamera.getmChannel(), mCurrentPTZCmd, presetId, 0,
							1);
				}
			};

			// Each zoom creates its own Timer, whose task runs once after PTZ_ZOOM_DELAY.
			Timer timer = new Timer();
			timer.schedule(stopTask, PTZ_ZOOM_DELAY);
		}
	}

	/**
	 * Moves the caller's calendar back one day in place before reading its fields, so the search
	 * is for the day before the given date: 1 March becomes the last day of February. Results go
	 * to sequenceListener with userData.
	 */
	public void getRecordedSequences(int channelId, GregorianCalendar calendar,
			int dvrId, SequenceListener sequenceListener, Object userData) {
		calendar.add(GregorianCalendar.DAY_OF_YEAR, -1);
		VideoViewerManager manager = VideoViewerManager.getInstance();
		manager.searchDay(dvrId, channelId, calendar.get(GregorianCalendar.YEAR),
				calendar.get(GregorianCalendar.MONTH),
				calendar.get(GregorianCalendar.DAY_OF_MONTH), sequenceListener,
				userData);
	}

	/**
	 * Plays from the sequence start to its end, passing only the end's time of day and a one-based
	 * month. surfaceView must be an OpenGLSurfaceView, which is bound to the DVR and channel after
	 * playStart.
	 */
	public void startPlayback(Object loginToken, View surfaceView,
			Sequence sequence, int dvrId, PlayBackStreamListener listener,
			int idx, Camera camera) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(sequence.getmStartAt());

		Calendar endCal = Calendar.getInstance();
		endCal.setTime(sequence.getmEndAt());
		OpenGLSurfaceView view = (OpenGLSurfaceView) surfaceView;
		// The DVR id is kept for the later stop, pause and seek.
		mDvrID = dvrId;
		mCamera = camera;
		VideoViewerManager.getInstance().playStart(dvrId, camera.getmChannel(),
				startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1,
				startCal.get(Calendar.DAY_OF_MONTH),
				startCal.get(Calendar.HOUR_OF_DAY),
				startCal.get(Calendar.MINUTE), startCal.get(Calendar.SECOND),
				endCal.get(Calendar.HOUR_OF_DAY),
				endCal.get(Calendar.MINUTE), endCal.get(Calendar.SECOND), view,
				listener, idx);
		view.setRenderDevice(dvrId, camera.getmChannel());
	}

	/**
	 * Needs a prior startPlayback or startLiveStream, because mCamera is dereferenced; the
	 * camera's view is flagged for clearing after the manager stops play.
	 */
	public void stopPlayBack() {

		VideoViewerManager.getInstance().playStop(mDvrID, mCamera.getmChannel());
		OpenGLSurfaceView glsv = (OpenGLSurfaceView) mCamera.getSurfaceView();
		if (glsv != null) {
			glsv.setClearFlag(true);
		}
	}

	/**
	 * Seeks on the stored DVR id and the given camera's channel, passing the start date and time
	 * plus the end time of day, with a one-based month; the other arguments are not used.
	 */
	public void seekPlayBack(Context context, View surfaceView,
			Calendar seekStart, Calendar seekEnd,
			IAV_PlayerEventListener playEventListener,
			PlayBackStreamListener listener, Object loginToken, int channelIndex,
			Camera camera) {
		VideoViewerManager.getInstance().playSeek(mDvrID,
				camera.getmChannel(), seekStart.get(Calendar.YEAR),
				seekStart.get(Calendar.MONTH) + 1,
				seekStart.get(Calendar.DAY_OF_MONTH),
				seekStart.get(Calendar.HOUR_OF_DAY),
				seekStart.get(Calendar.MINUTE), seekStart.get(Calendar.SECOND),
				seekEnd.get(Calendar.HOUR_OF_DAY),
				seekEnd.get(Calendar.MINUTE), seekEnd.get(Calendar.SECOND));
	}

	/**
	 * true pauses and false resumes the current playback; the listener, if any, is notified after
	 * either call.
	 */
	public void playPause(boolean pause, PlayBackControllerListener listener) {
		if (pause == true) {
			VideoViewerManager.getInstance()
					.playPause(mDvrID, mCamera.getmChannel());
		} else {
			VideoViewerManager.getInstance().playResume(mDvrID,
					mCamera.getmChannel());
		}
		if (listener != null) {
			listener.onPlayBackStreamPlayPause();
		}
	}
}
