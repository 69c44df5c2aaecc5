// Stand-in for the vendor SDK's CMotionDetectConfig: motion detection config (F6 read and write; tables as
// MotionDetectGetConfigResponse reads them).
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;
import com.mm.android.avnetsdk.protocolstack.MotionDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMotionDetectConfig {
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		ProtocolType type = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", inParam.strCfgName);
		MotionDetectGetConfigResponse response = new MotionDetectGetConfigResponse();
		if (type == ProtocolType.f6 && CNewConfig.getF6(device, inParam.strCfgName, inParam.nChannelID, response)) {
			outParam.retBuffer = response.value;
			return true;
		}
		return false;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		JSONArray tables = new JSONArray();
		try {
			for (MotionDetectOption option : ((MotionDetect) inParam.setBuffer).tables) {
				tables.put(new JSONObject().put("Enable", option.enable).put("Level", option.level).put("Region", new JSONArray(option.region))
						.put("EventHandler", new JSONHelper().serializeEventHandler(option.eventHandler)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return CNewConfig.setF6(device, inParam.strCfgName, inParam.nChannelID, tables);
	}
}
