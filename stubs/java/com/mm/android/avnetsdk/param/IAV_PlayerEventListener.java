// Stand-in for the vendor SDK's IAV_PlayerEventListener: player and playback events.
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.PlayEvent;
import java.util.List;

public interface IAV_PlayerEventListener {
	void onResolutionChange(AV_HANDLE handle, int nWidth, int nHeight);

	void onFrameRateChange(AV_HANDLE handle, int nFrameRate);

	void onFrameLost(AV_HANDLE handle);

	void onNotSupportedEncode(AV_HANDLE handle);

	int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userParam);

	void onRecordInfo(Object userParam, AV_Time firstTime, AV_Time lastTime, List<RecordFileInfo> fileList);

	void playBackFinish(AV_HANDLE handle);

	void onPlayEvent(AV_HANDLE handle, PlayEvent event);
}
