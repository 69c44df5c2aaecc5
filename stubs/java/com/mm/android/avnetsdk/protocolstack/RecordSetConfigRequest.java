// Stand-in for the vendor SDK's RecordSetConfigRequest: sets the record plan: one table per channel, as
// RecordGetConfigResponse reads it.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.json.TimeSctionMangerParaser;
import org.json.JSONArray;
import org.json.JSONException;

public class RecordSetConfigRequest extends F6ConfigSetRequest {
	public RecordSetConfigRequest(Record record) {
		mTable = new JSONArray();
		try {
			for (RecordOption option : record.tables) {
				mTable.put(TimeSctionMangerParaser.recordOptionToJSON(option));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
