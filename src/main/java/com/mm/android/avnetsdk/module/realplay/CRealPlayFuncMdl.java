/*
 * Forwards live-view requests, given as opaque AV_HANDLE values, to the device and CRealPlay
 * objects behind them. startRealPlay casts the login handle to CDevice and builds a CRealPlay,
 * which the caller then passes back as the handle for every other call. Each method first checks
 * for a null handle: it records an error through CManager and returns false or does nothing.
 * Otherwise it casts the handle and returns the CRealPlay result unchanged.
 */
package com.mm.android.avnetsdk.module.realplay;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;

public class CRealPlayFuncMdl extends CFuncMdl {

    /**
     * 开始实时监视
     */
    public AV_HANDLE startRealPlay(AV_HANDLE hLoginID, AV_IN_RealPlay refInParam, AV_OUT_RealPlay refOutParam)
    {
    	// The start and end log lines are written under the same tag so the start duration can be
    	// read from the log.
    	Log.d("TIME", "startRealPlay start");
        CRealPlay realPlay = null;

        if(hLoginID == null) {
			// A null login handle is the only case here that records AV_Invalid_Handle; the other
			// methods record AV_Illegal_Param.
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
        }
        else {
        	CDevice device = (CDevice)hLoginID;

        	// The CRealPlay constructor registers the object with the device before the start is
        	// attempted.
        	realPlay = new CRealPlay(device, refInParam.nChannelID);
        	
        	boolean bRet = realPlay.startRealPlay(refInParam, refOutParam);
			if(!bRet) {
				// On failure null is returned, so the caller gets no handle to stop.
				realPlay = null;
			}
			else
			{
				Log.d("TIME", "startRealPlay end");
			}
        }      
        
		return realPlay;
    }

    /**
     * 停止实时监视
     */
    public boolean stopRealPlay(AV_HANDLE hRealPlay) {
		boolean bRetValue = false;

        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	// The cast needs a handle returned by startRealPlay; any other AV_HANDLE type throws
        	// ClassCastException.
        	CRealPlay realplay = (CRealPlay)hRealPlay;

			// Returns false when the view is already stopped.
			bRetValue = realplay.stopRealPlay();
		}

        return bRetValue;
    }

    /**
     * 开启录像
     */
    public boolean startRecord(AV_HANDLE hRealPlay, AV_IN_StartRecord inPara, AV_OUT_StartRecord outPara)
    {
    	boolean bRetValue = false;
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
    		// The record file opened here receives data from the stream's onData until stopRecord
    		// or stopRealPlay.
    		bRetValue = realplay.startRecord(inPara, outPara);
		}
    	
        return bRetValue;
    }
    
    /**
     * 停止录像
     */
    public boolean stopRecord(AV_HANDLE hRealPlay) {
		boolean bRetValue = false;
		
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
    		// Returns false when no record file was open.
    		bRetValue = realplay.stopRecord();
		}
        
        return bRetValue;
    }
    
    /**
     * 抓拍
     */
    public boolean snapPicture(AV_HANDLE hRealPlay, String strFileName, int quality) {
    	boolean bRetValue = false;

        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
    		// Directories in the path are created before the snapshot is taken.
    		bRetValue = realplay.snapPicture(strFileName, quality);
		}
        
        return bRetValue;
    }
    
    public void enableImageScale(AV_HANDLE hRealPlay, boolean isScale)
    {
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
        	// Passed through without checking whether a decoder stream is open.
        	realplay.enableImageScale(isScale);
        }
    }
    
    public void enableRender(AV_HANDLE hRealPlay, boolean bRender)
    {
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
        	realplay.enableRender(bRender);
        }
    }
    
    /**
     * 电子放大缩小
     */
    public void scaleOfEPTZ(AV_HANDLE hRealPlay, float deltaScale)
    {
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
        	// The EPTZ calls below do nothing inside CRealPlay when the view has no decoder
        	// stream.
        	realplay.scale(deltaScale);
        }
    }
    
    /**
     * 电子平移
     */
    public void translateOfEPTZ(AV_HANDLE hRealPlay, float deltaX, float deltaY)
    {
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
        	realplay.translate(deltaX, deltaY);
        }
    }
    
    /**
     * 恢复初始位置
     */
    public void setIdentityOfEPTZ(AV_HANDLE hRealPlay)
    {
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
        	realplay.setIdentity();
        }
    }
    
    /**
     * 开启电子云台
     */
    public void startEPTZ(AV_HANDLE hRealPlay)
    {
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
        	realplay.startEPTZ();
        }
    }
    
    /**
     * 关闭电子云台
     */
    public void stopEPTZ(AV_HANDLE hRealPlay)
    {
        if(hRealPlay == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }
        else {
        	CRealPlay realplay = (CRealPlay)hRealPlay;
        	// Null handles record AV_Illegal_Param, as in the other EPTZ forwards.
        	realplay.stopEPTZ();
        }
    }
}
