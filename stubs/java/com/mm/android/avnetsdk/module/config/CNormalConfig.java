// Stand-in for the vendor SDK's CNormalConfig: a numbered device config block read or written raw. It travels
// as
// the F5 config named "Normal.<type>.<sub type>" (see NewConfigGetRequest) on channel nExpandData.
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetResponse;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;

public class CNormalConfig implements IConfig {
	// The F5 config name; each kind of block names its own.
	protected String configName(AV_IN_Config inParam) {
		return "Normal." + inParam.nNormalCfgType + "." + inParam.nNormalCfgSubType;
	}

	@Override
	public boolean getConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam) {
		NewConfigGetResponse response = new NewConfigGetResponse();
		if (!CNewConfig.getF5(device, configName(inParam), inParam.nExpandData, response)) {
			return false;
		}
		if (response.mRetCode != 0) {
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.mRetCode));
			return false;
		}
		outParam.value = response.m_buffer;
		return true;
	}

	@Override
	public boolean setConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam) {
		return CNewConfig.setF5(device, configName(inParam), inParam.nExpandData, inParam.setBuffer);
	}
}
