// Stand-in for the vendor SDK's CPlayBack: plays a channel's recordings from a start to an end device time.
// Orders are PlayBackRequest packets (layout there), on the main connection, or from protocol 6
// on a sub connection of its own; the device's 0xBD packets come back through onData.
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.PlayBackRequest;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.PlayEvent;
import java.util.List;

public class CPlayBack extends CPlayBackBase implements IPlayBack {
	private CDevice m_device = null;
	private CPlayBackFuncMdl m_playBackMdl = null;
	private AV_IN_PlayBackByTime m_inParam = null;
	private PlayerState m_playerState = PlayerState.Stop;
	private int m_nConnectID = -1;

	public boolean playBackByTime(AV_HANDLE hLoginID, AV_IN_PlayBackByTime inParam, AV_OUT_PlayBackByTime outParam, CPlayBackFuncMdl playBackMdl) {
		if (!(hLoginID instanceof CDevice) || inParam == null || inParam.stuStartTime == null || inParam.stuEndTime == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		m_device = (CDevice) hLoginID;
		if (m_device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
		m_inParam = inParam;
		m_playBackMdl = playBackMdl;
		m_listener = inParam.playerEventListener;
		m_userParam = inParam.pUserParam;
		if (m_device.getDevInfo().protocol_version >= 6) {
			Afk_connect_param_t connParam = new Afk_connect_param_t();
			connParam.nChannel = inParam.nChannelID;
			if (!CManager.instance().getConfigMdl().SetupSession(m_device, inParam.nChannelID, connParam)) {
				return false;
			}
			if (connParam.nSevPort == 0) {
				connParam.nSevPort = m_device.getDevPort();
			}
			if (!CManager.instance().getDeviceMdl().createOneSubConnect(m_device, connParam, connParam.nConnectID, true, null)) {
				return false;
			}
			m_nConnectID = connParam.nConnectID;
		}
		if (inParam.playView != null && !openPlayer(inParam.playView)) {
			release();
			return false;
		}
		m_device.getOperateData().addPlayBack(this);
		synchronized (m_lock) {
			m_playerState = PlayerState.Playing;
		}
		if (send(PlayBackRequest.PLAY, inParam.stuStartTime, inParam.stuEndTime) < 0) {
			stopPlayback();
			return false;
		}
		return true;
	}

	// The recordings of this playback's channel and time range.
	public List<RecordFileInfo> getPlayBackFileList() {
		if (m_device == null) {
			return null;
		}
		AV_IN_QueryRecordInfo query = new AV_IN_QueryRecordInfo();
		query.nChannelID = m_inParam.nChannelID;
		query.nRecordType = m_inParam.nRecordType;
		query.nSubType = m_inParam.nSubType;
		query.stuStartTime = m_inParam.stuStartTime;
		query.stuEndTime = m_inParam.stuEndTime;
		AV_OUT_QueryRecordInfo result = new AV_OUT_QueryRecordInfo();
		new CPlayBackByFile().getPlaybackRecordList(m_device, query, result, m_playBackMdl);
		return result.recordFileList;
	}

	@Override
	public boolean pausePlayback(boolean bPause) {
		synchronized (m_lock) {
			if (m_playerState == PlayerState.Stop) {
				return false;
			}
			if (m_hPlayHandle != null) {
				((AVPlayer) m_hPlayHandle).pause(bPause);
			}
		}
		return send(bPause ? PlayBackRequest.PAUSE : PlayBackRequest.RESUME, null, null) >= 0;
	}

	// 0 when the device was asked to play from the new position, -1 otherwise.
	@Override
	public int seekPlay(AV_IN_Seek inPara, AV_OUT_Seek outPara) {
		synchronized (m_lock) {
			if (m_playerState == PlayerState.Stop || inPara == null || inPara.stuPlayPos == null) {
				return -1;
			}
			if (m_hPlayHandle != null) {
				((AVPlayer) m_hPlayHandle).resetPlayer();
			}
		}
		return send(PlayBackRequest.SEEK, inPara.stuPlayPos, m_inParam.stuEndTime) >= 0 ? 0 : -1;
	}

	@Override
	public void stopPlayback() {
		synchronized (m_lock) {
			if (m_playerState == PlayerState.Stop) {
				return;
			}
			m_playerState = PlayerState.Stop;
		}
		send(PlayBackRequest.STOP, null, null);
		if (m_device.getOperateData() != null) {
			m_device.getOperateData().removePlayBack(this);
		}
		release();
	}

	// A download streams the file's time range through this playback (kept with startRecord).
	public boolean startDownloadFile(RecordFileInfo recordFileInfo) {
		return m_playerState == PlayerState.Playing && recordFileInfo != null
				&& send(PlayBackRequest.PLAY, recordFileInfo.startTime, recordFileInfo.endTime) >= 0;
	}

	public boolean stopDownloadFile() {
		return m_playerState == PlayerState.Playing && send(PlayBackRequest.STOP, null, null) >= 0;
	}

	@Override
	public int getChannelID() {
		return m_inParam == null ? -1 : m_inParam.nChannelID;
	}

	@Override
	public void OnEvent(int nType, Object oEvent) {
		if (oEvent instanceof PlayEvent) {
			onPlayStatus((PlayEvent) oEvent);
		}
	}

	// The stream is gone with the device: the player is freed.
	@Override
	public void onDisConnect() {
		synchronized (m_lock) {
			m_playerState = PlayerState.Stop;
		}
		release();
	}

	@Override
	public int onData(byte[] buffer, int nLen, int nType) {
		if (nType == PlayBackRequest.DATA_END) {
			finished();
			return 0;
		}
		IPlayHandle hPlayHandle = null;
		synchronized (m_lock) {
			if (m_playerState == PlayerState.Playing && nLen > 32) {
				hPlayHandle = m_hPlayHandle;
			}
		}
		// Decoded outside the lock: the player's position callback reaches the app's views, whose
		// locks the main thread may hold while it seeks here. A player closed meanwhile takes no data.
		AVPlaySDK.inputData(hPlayHandle, buffer, 32, nLen - 32);
		return 0;
	}

	private int send(int nAction, AV_Time from, AV_Time to) {
		PlayBackRequest request = new PlayBackRequest();
		request.m_nChannelID = m_inParam.nChannelID;
		request.m_nAction = nAction;
		request.m_nSubType = m_inParam.nSubType;
		request.m_nRecordType = m_inParam.nRecordType;
		request.m_from = from;
		request.m_to = to;
		COperate op = new COperate();
		op.setSendPDU(request);
		return m_nConnectID == -1 ? m_device.pushOperate(op) : m_device.pushSubOperate(op, m_nConnectID);
	}

	private void release() {
		closePlayer();
		if (m_nConnectID != -1) {
			m_device.removeSubTcpSocket(m_nConnectID);
			m_nConnectID = -1;
		}
	}
}
