/*
 * Reads the storage-not-exist configuration from a device. getConfig resolves the protocol type as
 * the record-plan class does. Only the F6 path queries the device; the binary and F5 paths, and
 * unlisted types that fall back to binary, return false. setConfig reports success without sending
 * anything.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.StorageNotExistGetConfigResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CStorageNotExist {
	public CStorageNotExist() {
	}

	public boolean getConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getConfigMemberVersionType(selDevice, "configManager.getConfig", in.strCfgName);
		if (type == null) {
			return false;
		}
		
		boolean result = true;
		switch (type) {
			case binary:
				result = getBinaryConfig(selDevice, in, out);
				break;
			case f5:
				result = getF5Config(selDevice, in, out);
				break;
			case f6:
				result = getF6Config(selDevice, in, out);
				break;
			default:
				result = getBinaryConfig(selDevice, in, out);
				break;
		}
		return result;
	}
	
	/**
	 * Returns true for any input, with no device call and no change to out.
	 */
	public boolean setConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		return true;
	}
	
	private boolean getF5Config(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		return false;
	}
	
	private boolean getBinaryConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		return false;
	}
	
	/**
	 * Sends one F6 get for in.nChannelID, keyed by a fresh sequence ID, and waits up to the
	 * configured wait time.
	 */
	private boolean getF6Config(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		boolean bRet = false;
		F6ConfigGetRequest F6Req = new F6ConfigGetRequest();
		StorageNotExistGetConfigResponse F6Rep = new StorageNotExistGetConfigResponse();
		
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = in.strCfgName;
		F6Req.mChannelID = in.nChannelID;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = selDevice.getDevInfo().sessionId;
		
		int nRet = selDevice.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (!F6Rep.bOK) {
			// The device return code is turned into an SDK error by CManager.translateErrorForF6
			// rather than by a local switch.
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(F6Rep.nRetCode));
		} else if(F6Rep.bRetResult){
			out.retBuffer = F6Rep.value;
			bRet = true;
		}
		
		return bRet;
	}
}
