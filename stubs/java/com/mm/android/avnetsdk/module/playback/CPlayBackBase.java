// Shared by the stand-ins for the vendor SDK's CPlayBack and CFilePlayBack: the player a playback feeds
// and what it reports, passed on to the caller's IAV_PlayerEventListener.
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.PlayEvent;
import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

abstract class CPlayBackBase implements AV_HANDLE, IPlayListener {
	protected final Object m_lock = new Object();
	protected IPlayHandle m_hPlayHandle = null;
	protected IAV_PlayerEventListener m_listener = null;
	protected Object m_userParam = null;

	protected boolean openPlayer(IPlayView playView) {
		m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, false, null);
		if (m_hPlayHandle != null && !AVPlaySDK.play(m_hPlayHandle, playView, this)) {
			AVPlaySDK.closeStream(m_hPlayHandle);
			m_hPlayHandle = null;
		}
		return m_hPlayHandle != null;
	}

	protected void closePlayer() {
		synchronized (m_lock) {
			if (m_hPlayHandle != null) {
				stopRecord();
				AVPlaySDK.stop(m_hPlayHandle);
				AVPlaySDK.closeStream(m_hPlayHandle);
				m_hPlayHandle = null;
			}
		}
	}

	public boolean startRecord(AV_IN_StartRecord inParam) {
		return m_hPlayHandle != null && ((AVPlayer) m_hPlayHandle).startRecord(inParam.filePath);
	}

	public void stopRecord() {
		if (m_hPlayHandle != null) {
			((AVPlayer) m_hPlayHandle).stopRecord();
		}
	}

	public void setPlayOneFrameMode(boolean byFrame) {
		if (m_hPlayHandle != null) {
			((AVPlayer) m_hPlayHandle).setPlayOneFrameMode(byFrame);
		}
	}

	public void playOneFrame() {
		if (m_hPlayHandle != null) {
			((AVPlayer) m_hPlayHandle).playOneFrame();
		}
	}

	public boolean setPlaySpeed(int nMultiSpeed) {
		return m_hPlayHandle != null && ((AVPlayer) m_hPlayHandle).setPlaySpeed(nMultiSpeed);
	}

	public int getPlaySpeed() {
		return m_hPlayHandle != null ? ((AVPlayer) m_hPlayHandle).getPlaySpeed() : 0;
	}

	public boolean snapPicture(String strFileName, int nQuality) {
		File dir = new File(strFileName).getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		return AVPlaySDK.snapPicture(m_hPlayHandle, strFileName, nQuality);
	}

	public void enableImageScale(boolean isScale) {
		AVPlaySDK.EnableImageScale(m_hPlayHandle, isScale);
	}

	public void enableRender(boolean bRender) {
		AVPlaySDK.enableRender(m_hPlayHandle, bRender);
	}

	public boolean openAudio() {
		return AVPlaySDK.openAudio(m_hPlayHandle);
	}

	public boolean closeAudio() {
		return AVPlaySDK.closeAudio(m_hPlayHandle);
	}

	@Override
	public int onSolutionChanged(IPlayHandle hPlayHandle, int nWidth, int nHeight) {
		if (m_listener != null) {
			m_listener.onResolutionChange(this, nWidth, nHeight);
		}
		return 0;
	}

	// The player gives the device wall clock in seconds since 1970, read as UTC.
	@Override
	public int onPlayPosition(IPlayHandle hPlayHandle, int nStartTime, int nEndTime, int nCurTime) {
		if (m_listener != null) {
			Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			time.setTimeInMillis(nCurTime * 1000L);
			AV_PlayPosInfo posInfo = new AV_PlayPosInfo();
			posInfo.curTime = new AV_Time(time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
					time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND), 0);
			m_listener.onPlayPos(this, posInfo, m_userParam);
		}
		return 0;
	}

	@Override
	public int onLostFrame(IPlayHandle hPlayHandle) {
		if (m_listener != null) {
			m_listener.onFrameLost(this);
		}
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle hPlayHandle) {
		if (m_listener != null) {
			m_listener.onNotSupportedEncode(this);
		}
		return 0;
	}

	@Override
	public int onPlayStatus(PlayEvent playEvent) {
		if (m_listener != null) {
			m_listener.onPlayEvent(this, playEvent);
		}
		return 0;
	}

	protected void finished() {
		if (m_listener != null) {
			m_listener.playBackFinish(this);
		}
	}
}
