// Stand-in for the vendor SDK's FlashLightGetConfigResponse: the flash light config: params "table" as
// FlashLightSetConfigRequest sends it.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlashLightGetConfigResponse extends F6CommonResponse {
	@Override
	public boolean Deserialize(byte[] pData) {
		nRetCode = pData[12];
		bOK = nRetCode == 0;
		JSONObject params = bOK ? params(pData) : null;
		if (params == null) {
			return false;
		}
		JSONArray tables = params.optJSONArray("table");
		JSONObject table = tables != null ? tables.optJSONObject(0) : params.optJSONObject("table");
		if (table == null) {
			return false;
		}
		FlashLight flashLight = new FlashLight();
		flashLight.enable = table.optBoolean("Enable");
		flashLight.brightness = table.optInt("Brightness");
		value = flashLight;
		return true;
	}
}
