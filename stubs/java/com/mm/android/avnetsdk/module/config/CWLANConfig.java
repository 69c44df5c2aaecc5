// Stand-in for the vendor SDK's CWLANConfig: the WLAN settings over F6: get and set the config named "WLan",
// search with the method "wlan.search"; the reply params go to outParam.value.
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.protocolstack.F6CommonRequest;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CWLANConfig {
	public boolean getConfig(CDevice device, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		F6CommonResponse response = new F6CommonResponse();
		if (!CNewConfig.getF6(device, "WLan", -1, response)) {
			return false;
		}
		outParam.value = response.value;
		return true;
	}

	public boolean setConfig(CDevice device, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		return CNewConfig.setF6(device, "WLan", -1, inParam.value);
	}

	public boolean search(CDevice device, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		F6CommonResponse response = new F6CommonResponse();
		int nSequenceID = SequenceHelper.getNextID();
		if (!CNewConfig.exchangeF6(device, new F6CommonRequest("wlan.search", nSequenceID, device.getDevInfo().sessionId), nSequenceID, response)) {
			return false;
		}
		outParam.value = response.value;
		return true;
	}
}
