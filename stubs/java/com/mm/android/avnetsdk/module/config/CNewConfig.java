// Stand-in for the vendor SDK's CNewConfig: named configs as JSON text over F5 (NewConfigGetRequest), and the
// F5
// and F6 exchanges the named config classes share.
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.utilty.SequenceHelper;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;

public class CNewConfig {
	public boolean getNewConfig(CDevice device, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		NewConfigGetResponse response = new NewConfigGetResponse();
		if (!getF5(device, inParam.strCfgName, inParam.nChannelID, response)) {
			return false;
		}
		if (response.mRetCode != 0) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.mRetCode));
			return false;
		}
		outParam.value = new String(response.m_buffer, StandardCharsets.UTF_8);
		return true;
	}

	public boolean setNewConfig(CDevice device, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		return setF5(device, inParam.strCfgName, inParam.nChannelID, String.valueOf(inParam.setBuffer).getBytes(StandardCharsets.UTF_8));
	}

	static boolean getF5(CDevice device, String strName, int nChannel, IPDU response) {
		NewConfigGetRequest request = new NewConfigGetRequest();
		request.m_cfgName = strName;
		request.m_nChannel = nChannel;
		request.m_nSequence = SequenceHelper.getNextID();
		return sent(device.pushAsSequenceOperate(request, response, request.m_nSequence, CManager.instance().getNetWorkParam().nWaitTime));
	}

	static boolean setF5(CDevice device, String strName, int nChannel, byte[] data) {
		NewConfigSetRequest request = new NewConfigSetRequest();
		request.m_strCfgName = strName;
		request.m_nChannel = nChannel;
		request.m_nSequence = SequenceHelper.getNextID();
		request.m_buffer = data;
		F5CommonResponse response = new F5CommonResponse();
		return sent(device.pushAsSequenceOperate(request, response, request.m_nSequence, CManager.instance().getNetWorkParam().nWaitTime))
				&& answered(response.bOK, response.nRetCode);
	}

	// F6 "configManager.getConfig" into response (which parses the table).
	static boolean getF6(CDevice device, String strName, int nChannel, F6CommonResponse response) {
		F6ConfigGetRequest request = new F6ConfigGetRequest();
		request.mMethodName = strName;
		request.mChannelID = nChannel;
		request.m_nSequenceID = SequenceHelper.getNextID();
		request.m_session = device.getDevInfo().sessionId;
		return exchangeF6(device, request, request.m_nSequenceID, response);
	}

	static boolean setF6(CDevice device, String strName, int nChannel, JSONArray table) {
		F6ConfigSetRequest request = new F6ConfigSetRequest();
		request.mMethodName = strName;
		request.mChannelID = nChannel;
		request.mTable = table;
		request.m_nSequenceID = SequenceHelper.getNextID();
		request.m_session = device.getDevInfo().sessionId;
		return exchangeF6(device, request, request.m_nSequenceID, new F6CommonResponse());
	}

	// Sends an F6 request and waits for its reply; false with the last error set on failure.
	static boolean exchangeF6(CDevice device, IPDU request, int nSequenceID, F6CommonResponse response) {
		return sent(device.pushAsSequenceOperate(request, response, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime))
				&& answered(response.bOK, response.nRetCode);
	}

	private static boolean sent(int nRet) {
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		}
		return nRet == 0;
	}

	private static boolean answered(boolean bOK, int nRetCode) {
		if (!bOK) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(nRetCode));
		}
		return bOK;
	}
}
