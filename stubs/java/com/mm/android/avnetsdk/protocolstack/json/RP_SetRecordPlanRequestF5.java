// Stand-in for the vendor SDK's RP_SetRecordPlanRequestF5: the F5 record plan write: {"Record": [tables]} as
// NewConfigSetRequest data.
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RP_SetRecordPlanRequestF5 extends NewConfigSetRequest {
	public RP_SetRecordPlanRequestF5(Record record) {
		JSONArray tables = new JSONArray();
		try {
			for (RecordOption option : record.tables) {
				tables.put(TimeSctionMangerParaser.recordOptionToJSON(option));
			}
			m_buffer = new JSONObject().put("Record", tables).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
