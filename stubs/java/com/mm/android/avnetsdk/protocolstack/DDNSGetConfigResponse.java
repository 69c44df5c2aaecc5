// Stand-in for the vendor SDK's DDNSGetConfigResponse: the DDNS config: params "table", one object per server
// (keys as DDNSSetConfigRequest).
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;
import org.json.JSONArray;
import org.json.JSONObject;

public class DDNSGetConfigResponse extends F6CommonResponse {
	@Override
	public boolean Deserialize(byte[] pData) {
		nRetCode = pData[12];
		bOK = nRetCode == 0;
		JSONObject params = bOK ? params(pData) : null;
		if (params == null) {
			return false;
		}
		JSONArray tables = params.optJSONArray("table");
		if (tables == null) {
			tables = new JSONArray().put(params.optJSONObject("table"));
		}
		DDNS ddns = new DDNS();
		ddns.tables = new DDNSOption[tables.length()];
		for (int i = 0; i < tables.length(); i++) {
			JSONObject table = tables.optJSONObject(i);
			DDNSOption option = new DDNSOption();
			option.id = i;
			if (table != null) {
				option.enable = table.optBoolean("Enable");
				option.protocol = table.optString("Protocol");
				option.address = table.optString("Address");
				option.port = table.optInt("Port");
				option.hostName = table.optString("HostName");
				option.userName = table.optString("UserName");
				option.password = table.optString("Password");
				option.alias = table.optString("Alias");
				option.keepAlive = table.optInt("KeepAlive");
			}
			ddns.tables[i] = option;
		}
		value = ddns;
		return true;
	}
}
