// Stand-in for the vendor SDK's CBlindDetectConfig: blind detection config (F6 read and write, F5 read;
// tables as
// BlindDetectGetConfigResponse reads them).
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;
import com.mm.android.avnetsdk.protocolstack.BlindDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.json.BD_GetBlindDetectResponseF5;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBlindDetectConfig {
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		ProtocolType type = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", inParam.strCfgName);
		if (type == ProtocolType.f5) {
			BD_GetBlindDetectResponseF5 response = new BD_GetBlindDetectResponseF5();
			if (CNewConfig.getF5(device, inParam.strCfgName, inParam.nChannelID, response) && response.mRetCode == 0) {
				outParam.retBuffer = response.mBlindDetect;
				return true;
			}
			return false;
		}
		BlindDetectGetConfigResponse response = new BlindDetectGetConfigResponse();
		if (type == ProtocolType.f6 && CNewConfig.getF6(device, inParam.strCfgName, inParam.nChannelID, response)) {
			outParam.retBuffer = response.value;
			return true;
		}
		return false;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		JSONArray tables = new JSONArray();
		try {
			for (BlindDetectOption option : ((BlindDetect) inParam.setBuffer).tables) {
				tables.put(new JSONObject().put("Enable", option.enable).put("Level", option.level).put("Region", option.region)
						.put("EventHandler", new JSONHelper().serializeEventHandler(option.eventHandler)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return CNewConfig.setF6(device, inParam.strCfgName, inParam.nChannelID, tables);
	}
}
