// Stand-in for the vendor SDK's CAlarmConfig: alarm input config (F6 read and write, F5 read; tables as
// AlarmGetConfigResponse reads them).
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;
import com.mm.android.avnetsdk.protocolstack.AlarmGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.json.AM_GetAlarmResponseF5;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAlarmConfig {
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		ProtocolType type = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", inParam.strCfgName);
		if (type == ProtocolType.f5) {
			AM_GetAlarmResponseF5 response = new AM_GetAlarmResponseF5();
			if (CNewConfig.getF5(device, inParam.strCfgName, inParam.nChannelID, response) && response.mRetCode == 0) {
				outParam.retBuffer = response.alarm;
				return true;
			}
			return false;
		}
		AlarmGetConfigResponse response = new AlarmGetConfigResponse();
		if (type == ProtocolType.f6 && CNewConfig.getF6(device, inParam.strCfgName, inParam.nChannelID, response)) {
			outParam.retBuffer = response.value;
			return true;
		}
		return false;
	}

	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		JSONArray tables = new JSONArray();
		try {
			for (AlarmOption option : ((Alarm) inParam.setBuffer).tables) {
				tables.put(new JSONObject().put("Enable", option.enable).put("Name", option.name).put("SenseMethod", option.senseMethod).put("SensorType", option.sensorType)
						.put("EventHandler", new JSONHelper().serializeEventHandler(option.eventHandler)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return CNewConfig.setF6(device, inParam.strCfgName, inParam.nChannelID, tables);
	}
}
