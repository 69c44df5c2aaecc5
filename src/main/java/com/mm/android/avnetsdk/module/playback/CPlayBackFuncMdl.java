/*
 * Exposes playback operations on AV_HANDLE values and forwards each one to the object behind the
 * handle. Most methods test for CPlayBack and then CFilePlayBack. A null handle sets
 * AV_Illegal_Param as the last error, while a non-null handle of neither type gets the method's
 * default result without any error being set. Handles come from AV_PlayBackByTime and
 * AV_PlayBackByFile, which return null when starting fails. Record searches run through a fresh
 * CPlayBackByFile, which sends its requests via this module's pushOperate.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Pause;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_IN_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_Pause;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByFile;
import com.mm.android.avnetsdk.param.AV_OUT_PlayBackByTime;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.io.File;
import java.util.List;

public class CPlayBackFuncMdl extends CFuncMdl{
	
	/**
	 * Only CPlayBack handles carry a file list; any other handle yields null with
	 * AV_Illegal_Param.
	 */
	public List<RecordFileInfo> AV_GetPlayBackFileList(AV_HANDLE hPlayBackHandle)
	{
		List<RecordFileInfo> playBackFileList = null;
		
		if((hPlayBackHandle == null)||(!(hPlayBackHandle instanceof CPlayBack)))
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else 
		{
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;
			playBackFileList  = playBack.getPlayBackFileList();
		}
		
		return playBackFileList;
	}	
	
	/**
	 * Passes this module to the playback object and returns null whenever playBackByTime reports
	 * failure.
	 */
	public AV_HANDLE AV_PlayBackByTime(AV_HANDLE hLoginID, AV_IN_PlayBackByTime refInParam, AV_OUT_PlayBackByTime refOutParam)
	{
		CPlayBack playBack = new CPlayBack();
		boolean bRet = playBack.playBackByTime(hLoginID, refInParam, refOutParam,this);
		if (!bRet){
			playBack = null;
		}
		return playBack;
	}

	/**
	 * File playback takes no login handle and returns null when playBackByFile fails.
	 */
	public AV_HANDLE AV_PlayBackByFile(AV_IN_PlayBackByFile refInParam, AV_OUT_PlayBackByFile refOutParam)
	{
		CFilePlayBack playBack = new CFilePlayBack();
		boolean bRet = playBack.playBackByFile(refInParam, refOutParam);
		if(!bRet){
			playBack = null;
		}
		return playBack;
	}
	
	/**
	 * Only the login handle is checked here; refInParam is validated inside the search. Because
	 * each call uses a new CPlayBackByFile, the list placed in refOutParam is not reused by a
	 * later call.
	 */
	public boolean AV_GetPlayBackRecordList(AV_HANDLE hLoginID, AV_IN_QueryRecordInfo refInParam, AV_OUT_QueryRecordInfo refOutParam)
	{
		boolean result = false;
		
		if(hLoginID == null)
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		else{	
			CPlayBackByFile  playBack = new CPlayBackByFile();
			result = playBack.getPlaybackRecordList(hLoginID, refInParam, refOutParam, this);
		}
			
		return result;
	}
	
	/**
	 * refInParam is dereferenced for either handle type, so it must not be null when the handle is
	 * valid.
	 */
	public boolean AV_PausePlayBack(AV_HANDLE hPlayBackHandle, AV_IN_Pause refInParam, AV_OUT_Pause refpOutParam)
	{	
		boolean result = false;
		if(hPlayBackHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if(hPlayBackHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			result = playBack.pausePlayback(refInParam.bPause);				
		}
		else if(hPlayBackHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;	
			result = playBack.pausePlayback(refInParam.bPause);				
		}
		
		
		return result;
	}

	/**
	 * There is no return value, so callers learn of a null handle only through the last error.
	 */
	public void AV_StopPlayBack(AV_HANDLE hPlayBackHandle)
	{
		if((hPlayBackHandle == null)){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if(hPlayBackHandle instanceof CPlayBack){
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			playBack.stopPlayback();				
		}
		else if(hPlayBackHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;	
			playBack.stopPlayback();				
		}
	}
	
	/**
	 * Returns -1 for a null or unrecognised handle, and otherwise the playback object's own
	 * result.
	 */
	public int AV_SeekPlayBack(AV_HANDLE hPlayBackHandle, AV_IN_Seek refInParam, AV_OUT_Seek pOutParam)
	{
		int result = -1;
		if(hPlayBackHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		else if(hPlayBackHandle instanceof CPlayBack){			
			
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			result = playBack.seekPlay(refInParam, pOutParam);				
		}
		else if(hPlayBackHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;	
			result = playBack.seekPlay(refInParam, pOutParam);				
		}
		
		
		return result;
	}
	
	/**
	 * Unlike the other methods, a null or unrecognised handle returns false here without setting
	 * the last error.
	 */
	public boolean startRecord(AV_HANDLE handle,
			AV_IN_StartRecord inPara,
			AV_OUT_StartRecord outPara){
		boolean startRecord = false;
		if(handle instanceof CPlayBack){		
			CPlayBack playBack = (CPlayBack)handle;	
			startRecord = playBack.startRecord(inPara);
		}else if(handle instanceof CFilePlayBack){		
			CFilePlayBack playBack = (CFilePlayBack)handle;	
			startRecord = playBack.startRecord(inPara);
		}
		return startRecord;
	}

	/**
	 * Downloading is dispatched only to CPlayBack; a CFilePlayBack handle returns false with no
	 * error code.
	 */
	public boolean AV_StartDownloadFile(AV_HANDLE hPlayBackHandle, RecordFileInfo recordFileInfo) {
		boolean result = false;
		if(hPlayBackHandle == null)
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		else if(hPlayBackHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			result = playBack.startDownloadFile(recordFileInfo);				
		}
			
		return result;
	}

	/**
	 * As with starting a download, only CPlayBack handles are forwarded.
	 */
	public boolean AV_StopDownloadFile(AV_HANDLE hPlayBackHandle) {
		boolean result = false;
		if(hPlayBackHandle == null)
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		else if(hPlayBackHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			result = playBack.stopDownloadFile();				
		}
			
		return result;
	}
	
	public void AV_SetPlayOneFrameMode(AV_HANDLE hPlayBackHandle, boolean byFrame){
		if(hPlayBackHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if(hPlayBackHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			playBack.setPlayOneFrameMode(byFrame);				
		} else if(hPlayBackHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;	
			playBack.setPlayOneFrameMode(byFrame);				
		}
	}
	
	public void AV_PlayOneFrame(AV_HANDLE hPlayBackHandle){
		if(hPlayBackHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if(hPlayBackHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			playBack.playOneFrame();			
		} else if(hPlayBackHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;	
			playBack.playOneFrame();		
		}
	}
	
	/**
	 * Returns false for a null or unrecognised handle; otherwise nMultiSpeed is passed on as
	 * given.
	 */
	public boolean AV_SetPlaySpeed(AV_HANDLE hPlayBackHandle, int nMultiSpeed){
		boolean result = false;
		if(hPlayBackHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if(hPlayBackHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			result = playBack.setPlaySpeed(nMultiSpeed);			
		} else if(hPlayBackHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;	
			result = playBack.setPlaySpeed(nMultiSpeed);			
		}
		return result;
	}
	
	/**
	 * -1 is returned both for a null handle and for an unrecognised one.
	 */
	public int AV_getPlaySpeed(AV_HANDLE hPlayBackHandle){
		int result = -1;
		if(hPlayBackHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if(hPlayBackHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hPlayBackHandle;	
			result = playBack.getPlaySpeed();			
		} else if(hPlayBackHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hPlayBackHandle;	
			result = playBack.getPlaySpeed();			
		}
		return result;
	}
	
	
	public boolean stopRecord(AV_HANDLE hHandle){
		if(hHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else if(hHandle instanceof CPlayBack){				
			CPlayBack playBack = (CPlayBack)hHandle;	
			playBack.stopRecord();			
		} else if(hHandle instanceof CFilePlayBack){				
			CFilePlayBack playBack = (CFilePlayBack)hHandle;	
			playBack.stopRecord();		
		}
		return false;
	}

	public boolean snapPicture(AV_HANDLE hHandle, String strFileName, int nQuality){
		boolean result = false;
		if(hHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			result = true;
			if(hHandle instanceof CPlayBack){				
				CPlayBack playBack = (CPlayBack)hHandle;	
				result = playBack.snapPicture(strFileName,nQuality);			
			} else if(hHandle instanceof CFilePlayBack){				
				CFilePlayBack playBack = (CFilePlayBack)hHandle;	
				result = playBack.snapPicture(strFileName,nQuality);			
			}
		}
		return result;
	}

	/**
	 * There is no result, and a non-null handle of neither type is ignored.
	 */
	public void enableImageScale(AV_HANDLE hHandle, boolean isScale){
		if(hHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			
			if(hHandle instanceof CPlayBack){				
				CPlayBack playBack = (CPlayBack)hHandle;	
				playBack.enableImageScale(isScale);		
			} else if(hHandle instanceof CFilePlayBack){				
				CFilePlayBack playBack = (CFilePlayBack)hHandle;	
				playBack.enableImageScale(isScale);	
			}
		}
	}
	
	public void enableRender(AV_HANDLE hHandle,boolean bRender){
		if(hHandle == null){
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			if(hHandle instanceof CPlayBack){				
				CPlayBack playBack = (CPlayBack)hHandle;	
				playBack.enableRender(bRender);			
			} else if(hHandle instanceof CFilePlayBack){				
				CFilePlayBack playBack = (CFilePlayBack)hHandle;	
				playBack.enableRender(bRender);			
			}
		}
	}
	
	/**
	 * Returns false for a null path, a missing file, or a file whose info the native player cannot
	 * read.
	 */
	public boolean AV_isFilePlayAble(String fullFilePath){
		boolean result = false;
		
		if(fullFilePath != null){
			File file = new File(fullFilePath);
			if(file.exists()){
				// Creates a native player only to read the file info, and releases it once read.
				long hPlayer = DHPlayer.createPlayer(1, 200, false);
				// getFileInfo fills both slots. destroyPlayer runs before bRet is tested, so the
				// player is released whether or not the read succeeded.
				int[] fileInfo = new int[2];
				boolean bRet = DHPlayer.getFileInfo(hPlayer, fullFilePath, fileInfo);
				DHPlayer.destroyPlayer(hPlayer);
				if(bRet){
					// The file counts as playable only when the two values differ by at most 3600.
					// For example, 100 and 3800 differ by 3700 and give false, while 100 and 3700
					// give true.
					if(Math.abs(fileInfo[0] - fileInfo[1]) > 3600)
						result = false;
					else
						result = true;
				}
			}
		}
		
		return result;
	}

}
