// Stand-in for the vendor SDK's FlashLightSetConfigRequest: sets the flash light config: table {"Enable",
// "Brightness"}.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashLightSetConfigRequest extends F6ConfigSetRequest {
	public FlashLightSetConfigRequest(FlashLight flashLight) {
		mTable = new JSONArray();
		try {
			mTable.put(new JSONObject().put("Enable", flashLight.enable).put("Brightness", flashLight.brightness));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
