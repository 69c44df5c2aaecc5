// Stand-in for the vendor SDK's CFilePlayBack: plays a file recorded on the phone (JPEG frames one after
// another,
// as the player records them) at 25 frames a second.
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CFilePlayBack extends CPlayBackBase implements Runnable {
	private static final int FRAME_MS = 40;

	private AV_IN_PlayBackByFile m_inParam = null;
	private byte[] m_data = null;
	private List<Integer> m_frameStarts = new ArrayList<Integer>();
	private int m_nFrame = 0;
	private boolean m_bPlaying = false;
	private boolean m_bPaused = false;

	public boolean playBackByFile(AV_IN_PlayBackByFile inParam, AV_OUT_PlayBackByFile outParam) {
		if (inParam == null || inParam.strFileName == null || inParam.playView == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		try {
			m_data = Files.readAllBytes(new File(inParam.strFileName).toPath());
		} catch (IOException e) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		for (int i = 0; i + 2 < m_data.length; i++) {
			if ((m_data[i] & 0xFF) == 0xFF && (m_data[i + 1] & 0xFF) == 0xD8 && (m_data[i + 2] & 0xFF) == 0xFF) {
				m_frameStarts.add(i);
			}
		}
		m_inParam = inParam;
		m_listener = inParam.playerEventListener;
		m_userParam = inParam.pUserParam;
		if (m_frameStarts.isEmpty() || !openPlayer(inParam.playView)) {
			return false;
		}
		m_bPlaying = true;
		new Thread(this).start();
		return true;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (m_lock) {
				while (m_bPlaying && m_bPaused) {
					try {
						m_lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!m_bPlaying) {
					return;
				}
				if (m_nFrame >= m_frameStarts.size()) {
					break;
				}
				int start = m_frameStarts.get(m_nFrame);
				int end = (m_nFrame + 1 < m_frameStarts.size()) ? m_frameStarts.get(m_nFrame + 1) : m_data.length;
				AVPlaySDK.inputData(m_hPlayHandle, m_data, start, end - start);
				m_nFrame++;
			}
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
		finished();
	}

	public boolean pausePlayback(boolean bPause) {
		synchronized (m_lock) {
			if (!m_bPlaying) {
				return false;
			}
			m_bPaused = bPause;
			((AVPlayer) m_hPlayHandle).pause(bPause);
			m_lock.notifyAll();
		}
		return true;
	}

	// Moves to the frame at the same share of the file as the asked time is of its first to last
	// frame time; 0, or -1 when nothing plays or the file has no frame times.
	public int seekPlay(AV_IN_Seek inPara, AV_OUT_Seek outPara) {
		int[] times = new int[2];
		synchronized (m_lock) {
			if (!m_bPlaying || inPara == null || inPara.stuPlayPos == null
					|| !DHPlayer.getFileInfo(((AVPlayer) m_hPlayHandle).getNativePlayer(), m_inParam.strFileName, times)) {
				return -1;
			}
			Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			target.clear();
			target.set(inPara.stuPlayPos.nYear, inPara.stuPlayPos.nMonth - 1, inPara.stuPlayPos.nDay,
					inPara.stuPlayPos.nHour, inPara.stuPlayPos.nMinute, inPara.stuPlayPos.nSecond);
			long offset = target.getTimeInMillis() / 1000 - times[0];
			long span = Math.max(times[1] - times[0], 1);
			m_nFrame = (int) Math.max(0, Math.min(m_frameStarts.size() - 1, offset * (m_frameStarts.size() - 1) / span));
			((AVPlayer) m_hPlayHandle).resetPlayer();
		}
		return 0;
	}

	public void stopPlayback() {
		synchronized (m_lock) {
			m_bPlaying = false;
			m_lock.notifyAll();
		}
		closePlayer();
	}
}
