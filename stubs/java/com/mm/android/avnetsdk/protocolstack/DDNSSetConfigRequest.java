// Stand-in for the vendor SDK's DDNSSetConfigRequest: sets the DDNS config: one table entry per server.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDNSSetConfigRequest extends F6ConfigSetRequest {
	public DDNSSetConfigRequest(DDNS ddns) {
		mTable = new JSONArray();
		try {
			for (DDNSOption option : ddns.tables) {
				JSONObject table = new JSONObject();
				table.put("Enable", option.enable);
				table.put("Protocol", option.protocol);
				table.put("Address", option.address);
				table.put("Port", option.port);
				table.put("HostName", option.hostName);
				table.put("UserName", option.userName);
				table.put("Password", option.password);
				table.put("Alias", option.alias);
				table.put("KeepAlive", option.keepAlive);
				mTable.put(table);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
