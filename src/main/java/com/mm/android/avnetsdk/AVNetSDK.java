/*
 * Static entry points of the network SDK: each call forwards to a module held by the CManager
 * singleton, and failures show up in return values plus a per-thread code read with
 * AV_GetLastError. AV_Startup must succeed before AV_Login, which refuses to run otherwise.
 * Handles returned by login, real-time play and playback are passed back into later calls.
 * Snapshot, audio and recording calls choose the real-time or playback path by the handle's
 * runtime class.
 */
package com.mm.android.avnetsdk;

import com.mm.android.avnetsdk.module.playback.CFilePlayBack;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_NetParam;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avplaysdk.AVPlaySDK;

public class AVNetSDK {
	/**
	 * Plain status codes; the AV_EC codes below are all negative with the sign bit set, so they
	 * never collide with these.
	 */
	public static final int AV_OK = 0;
	public static final int AV_Error = -1;
	public static final int AV_Error_Unknow = -2;

	/**
	 * Sets the sign bit on a small code: AV_EC(1) is 0x80000001, which as an int is -2147483647,
	 * and AV_EC(200) is 0x800000C8.
	 */
	private static final int AV_EC(int x) {
		return (0x80000000 | (x));
	}

	public static final int AV_Invalid_Handle = AV_EC(1);
	public static final int AV_Illegal_Param = AV_EC(2);
	public static final int AV_Unsupport_Error = AV_EC(3);
	public static final int AV_Init_Error = AV_EC(4);
	public static final int AV_Unit_Error = AV_EC(5);
	public static final int AV_Network_Error = AV_EC(6);
	public static final int AV_Connect_Error = AV_EC(7);
	public static final int AV_NET_WAIT_TIMEOUT = AV_EC(8);
	public static final int AV_NO_Record = AV_EC(9);
	public static final int AV_NO_PERMISSION = AV_EC(10);
	public static final int AV_CAN_NOT_SET_NOW = AV_EC(11);
	public static final int AV_DEV_DISCONNECT = AV_EC(12);
	public static final int AV_DEV_HAVE_LOGOUT = AV_EC(13);
	public static final int AV_ALARM_OUT_NULL = AV_EC(14);
	public static final int AV_ALARM_NOT_SUPPORT = AV_EC(15);
	public static final int AV_ReturnData_Error = AV_EC(200);
	public static final int AV_GetSession_Error = AV_EC(201);
	public static final int AV_OUT_OF_MEMORY = AV_EC(202);

	/**
	 * A null package name skips starting the play library; the result is the manager's startup
	 * result, which is false when it was already started.
	 */
	public final static boolean AV_Startup(String strAppPackage) {
		
		if(null != strAppPackage)
			AVPlaySDK.startup(strAppPackage);
		
		return CManager.instance().startup();
	}

	/**
	 * Stops the manager's background work; does nothing unless startup succeeded.
	 */
	public final static void AV_Cleanup() {
		CManager.instance().cleanup();
	}

	/**
	 * True once startup has completed and until cleanup runs.
	 */
	public final static boolean AV_SDKInit() {
		return CManager.instance().getInit();
	}

	/**
	 * The manager keeps the given parameters and returns 0.
	 */
	public final static int AV_SetNetworkParam(AV_IN_NetParam refInParam) {
		return CManager.instance().setNetWorkParam(refInParam);
	}

	public final static AV_HANDLE AV_Login(AV_IN_Login refInParam,
			AV_OUT_Login refOutParam) {
		// Without a started manager, the out parameter, which must then be non-null, gets the
		// login error and no handle is returned.
		if (!CManager.instance().getInit()) {
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
			return null;
		}

		// Login runs in the device module, which is also the module the manager's background
		// thread sends heartbeats through.
		return CManager.instance().getDeviceMdl().login(refInParam, refOutParam);
	}

	public final static void AV_Logout(AV_HANDLE lLoginID) {
		CManager.instance().getDeviceMdl().logout(lLoginID);
	}

	/**
	 * A fixed constant, not read from the libraries.
	 */
	public final static int AV_GetSDKVersion() {
		return 0x01110000;
	}

	/**
	 * Returns and clears the calling thread's last error, or 0 when that thread has none recorded.
	 */
	public final static int AV_GetLastError() {
		return CManager.instance().getLastError();
	}

	public final static AV_HANDLE AV_RealPlay(AV_HANDLE hLoginID,AV_IN_RealPlay refInParam,AV_OUT_RealPlay refOutParam) {
		return CManager.instance().getReaplayMdl().startRealPlay(hLoginID,refInParam, refOutParam);
	}

	public final static boolean AV_StopRealPlay(AV_HANDLE hRealHandle) {
		return CManager.instance().getReaplayMdl().stopRealPlay(hRealHandle);
	}

	public final static boolean AV_SnapPicture(AV_HANDLE handle,
			String strFileName, int nQuality) {
		boolean retValue = false;
		// A null handle records AV_Invalid_Handle; a handle of a class other than the three
		// checked returns false with no error recorded.
		if (handle == null) {
			CManager.instance().setLastError(AV_Invalid_Handle);
		} else {
			if (handle instanceof CRealPlay) {
				retValue = CManager.instance().getReaplayMdl().snapPicture(handle,strFileName, nQuality);
			} else if (handle instanceof CPlayBack || handle instanceof CFilePlayBack) {
				retValue = CManager.instance().getPlaybakMdl().snapPicture(handle, strFileName,nQuality);
			}
		}
		return retValue;
	}

	public final static boolean AV_ControlPTZ(AV_HANDLE hLoginID,AV_IN_PTZ pInParam, AV_OUT_PTZ outParam) {
		return CManager.instance().getCtrlMdl().ControlPTZ(hLoginID, pInParam, outParam);
	}

	public final static boolean AV_OpenAudio(AV_HANDLE handle) {
		boolean retValue = false;
		// Unlike snapshot and recording, a null or unrecognised handle here records
		// AV_Illegal_Param, and each of the three handle classes opens its own audio.
		if (handle == null) {
			CManager.instance().setLastError(AV_Illegal_Param);
		} else {
			if (handle instanceof CPlayBack) {
				CPlayBack playback = (CPlayBack) handle;
				retValue = playback.openAudio();
			} else if (handle instanceof CRealPlay) {
				CRealPlay realplay = (CRealPlay) handle;
				retValue = realplay.openAudio();
			} else if (handle instanceof CFilePlayBack) {
				CFilePlayBack playback = (CFilePlayBack) handle;
				retValue = playback.openAudio();
			} else {
				CManager.instance().setLastError(AV_Illegal_Param);
			}
		}
		return retValue;
	}

	public final static boolean AV_CloseAudio(AV_HANDLE handle) {
		boolean retValue = false;
		// Mirrors AV_OpenAudio: the same three handle classes, and the same AV_Illegal_Param on
		// null or unknown handles.
		if (handle == null) {
			CManager.instance().setLastError(AV_Illegal_Param);
		} else {
			if (handle instanceof CPlayBack) {
				CPlayBack playback = (CPlayBack) handle;
				retValue = playback.closeAudio();
			} else if (handle instanceof CRealPlay) {
				CRealPlay realplay = (CRealPlay) handle;
				retValue = realplay.closeAudio();
			} else if (handle instanceof CFilePlayBack) {
				CFilePlayBack playback = (CFilePlayBack) handle;
				retValue = playback.closeAudio();
			} else {
				CManager.instance().setLastError(AV_Illegal_Param);
			}
		}
		return retValue;
	}

	public final static AV_HANDLE AV_PlayBackByTime(AV_HANDLE hLoginID, AV_IN_PlayBackByTime refInParam, AV_OUT_PlayBackByTime refOutParam) {
		return CManager.instance().getPlaybakMdl().AV_PlayBackByTime(hLoginID,refInParam, refOutParam);
	}

	/**
	 * Unlike playback by time, playback by file takes no login handle; refInParam is all the
	 * module gets.
	 */
	public final static AV_HANDLE AV_PlayBackByFile(AV_IN_PlayBackByFile refInParam, AV_OUT_PlayBackByFile refOutParam) {
		return CManager.instance().getPlaybakMdl().AV_PlayBackByFile(refInParam, refOutParam);
	}

	public final static boolean AV_GetPlayBackRecordList(AV_HANDLE hLoginID, AV_IN_QueryRecordInfo refInParam, AV_OUT_QueryRecordInfo refOutParam) {
		return CManager.instance().getPlaybakMdl().AV_GetPlayBackRecordList(hLoginID, refInParam, refOutParam);
	}

	/**
	 * From here to AV_PausePlayBack, every call goes to the playback module with the handle
	 * unchanged, without the null and class checks used for snapshot, audio and recording.
	 */
	public final static void AV_StopPlayBack(AV_HANDLE hPlayBackHandle) {
		CManager.instance().getPlaybakMdl().AV_StopPlayBack(hPlayBackHandle);
	}

	public final static void AV_SetPlayOneFrameMode(AV_HANDLE hPlayBackHandle,boolean byFrame) {
		CManager.instance().getPlaybakMdl().AV_SetPlayOneFrameMode(hPlayBackHandle, byFrame);

	}

	public final static void AV_PlayOneFrame(AV_HANDLE hPlayBackHandle) {
		CManager.instance().getPlaybakMdl().AV_PlayOneFrame(hPlayBackHandle);
	}

	public final static boolean AV_SetPlaySpeed(AV_HANDLE hPlayBackHandle,int nMultiSpeed) {
		return CManager.instance().getPlaybakMdl().AV_SetPlaySpeed(hPlayBackHandle, nMultiSpeed);
	}

	public final static int AV_getPlaySpeed(AV_HANDLE hPlayBackHandle) {
		return CManager.instance().getPlaybakMdl().AV_getPlaySpeed(hPlayBackHandle);
	}

	public final static int AV_SeekPlayBack(AV_HANDLE hPlayBackHandle,AV_IN_Seek refInParam, AV_OUT_Seek pOutParam) {
		return CManager.instance().getPlaybakMdl().AV_SeekPlayBack(hPlayBackHandle, refInParam, pOutParam);
	}

	public final static boolean AV_PausePlayBack(AV_HANDLE hPlayBackHandle,AV_IN_Pause refInParam, AV_OUT_Pause refpOutParam) {
		return CManager.instance().getPlaybakMdl().AV_PausePlayBack(hPlayBackHandle, refInParam, refpOutParam);
	}

	/**
	 * Routed like AV_SnapPicture: real-time handles go to the real-time module, both playback
	 * handle classes go to the playback module, and null records AV_Invalid_Handle.
	 */
	public final static boolean AV_StartRecord(AV_HANDLE handle,AV_IN_StartRecord inPara, AV_OUT_StartRecord outPara) {
		boolean retValue = false;
		if (handle == null) {
			CManager.instance().setLastError(AV_Invalid_Handle);
		} else {
			if (handle instanceof CRealPlay) {
				retValue = CManager.instance().getReaplayMdl().startRecord(handle, inPara, outPara);
			} else if (handle instanceof CPlayBack || handle instanceof CFilePlayBack) {
				retValue = CManager.instance().getPlaybakMdl().startRecord(handle, inPara, outPara);
			}
		}
		return retValue;
	}

	public final static boolean AV_StopRecord(AV_HANDLE hHandle) {
		boolean retValue = false;
		// Stops recording on whichever module the handle's class selects; an unrecognised handle
		// returns false without recording an error.
		if (hHandle == null) {
			CManager.instance().setLastError(AV_Invalid_Handle);
		} else {
			if (hHandle instanceof CRealPlay) {
				retValue = CManager.instance().getReaplayMdl().stopRecord(hHandle);
			} else if (hHandle instanceof CPlayBack || hHandle instanceof CFilePlayBack) {
				retValue = CManager.instance().getPlaybakMdl().stopRecord(hHandle);
			}
		}
		return retValue;
	}

}
