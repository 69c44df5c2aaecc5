// Stand-in for the vendor SDK's RP_GetRecordPlanResponseF5: the F5 record plan reply: [12] return code, JSON
// from 32
// {"Record": one table or an array of tables, as RecordGetConfigResponse reads them}.
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RP_GetRecordPlanResponseF5 implements IPDU {
	public int mRetCode = 0;
	public Record record = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		mRetCode = serialize[12];
		if (mRetCode != 0) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(new String(serialize, 32, serialize.length - 32, StandardCharsets.UTF_8));
			JSONArray tables = json.optJSONArray("Record");
			if (tables == null) {
				tables = new JSONArray().put(json.getJSONObject("Record"));
			}
			record = new Record();
			record.tables = new RecordOption[tables.length()];
			for (int i = 0; i < tables.length(); i++) {
				record.tables[i] = TimeSctionMangerParaser.recordOptionFromJSON(tables.getJSONObject(i));
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
