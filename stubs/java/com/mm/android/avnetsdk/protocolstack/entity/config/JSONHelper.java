// Stand-in for the vendor SDK's JSONHelper: reads and writes EventHandler JSON (F6 keys end in "Enable", F5
// keys in "En").
package com.mm.android.avnetsdk.protocolstack.entity.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
	public void deserializeEventHandler(JSONObject json, EventHandler handler) {
		read(json, handler, "Enable");
	}

	public void deserializeF5EventHandler(JSONObject json, EventHandler handler) {
		read(json, handler, "En");
	}

	public JSONObject serializeEventHandler(EventHandler handler) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("RecordEnable", handler.recordEnable);
		json.put("RecordChannels", toArray(handler.recordChannels));
		json.put("AlarmOutEnable", handler.alarmOutEnable);
		json.put("AlarmOutChannels", toArray(handler.alarmOutChannels));
		json.put("SnapshotEnable", handler.snapshotEnable);
		json.put("SnapshotChannels", toArray(handler.snapshotChannels));
		return json;
	}

	private void read(JSONObject json, EventHandler handler, String enableKey) {
		handler.recordEnable = isOn(json, "Record" + enableKey);
		handler.recordChannels = toInts(json.optJSONArray("RecordChannels"));
		handler.alarmOutEnable = isOn(json, "AlarmOut" + enableKey);
		handler.alarmOutChannels = toInts(json.optJSONArray("AlarmOutChannels"));
		handler.snapshotEnable = isOn(json, "Snapshot" + enableKey);
		handler.snapshotChannels = toInts(json.optJSONArray("SnapshotChannels"));
	}

	// F6 sends booleans, F5 sends 0/1.
	private boolean isOn(JSONObject json, String key) {
		return json.optBoolean(key) || json.optInt(key) == 1;
	}

	private int[] toInts(JSONArray array) {
		int[] values = new int[array == null ? 0 : array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.optInt(i);
		}
		return values;
	}

	private JSONArray toArray(int[] values) {
		JSONArray array = new JSONArray();
		for (int i = 0; values != null && i < values.length; i++) {
			array.put(values[i]);
		}
		return array;
	}
}
