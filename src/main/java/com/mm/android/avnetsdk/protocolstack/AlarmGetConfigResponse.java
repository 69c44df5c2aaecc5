/*
 * Parses an F6 reply to an alarm configuration query. Byte 12 of the 32-byte header gives the
 * return code, and the bytes from offset 32 on are decoded as UTF-8 JSON. When "result" is true,
 * params.table (a single object or an array) becomes AlarmOption entries held in one Alarm, which
 * is assigned to value. parseJSON fills each entry and passes its EventHandler to a shared
 * JSONHelper. Serialize only defers to the parent class.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmGetConfigResponse extends F6CommonResponse{
	private Alarm alarm  = new Alarm();
	private JSONHelper jsonHelper = new JSONHelper();
	 
	@Override
	public byte[] Serialize() {
		return super.Serialize();
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		// The input must be at least 32 bytes long, or nLen-32 goes negative and the allocation
		// below throws. A non-zero byte 12 skips all JSON parsing.
		nRetCode = serialize[12];
		bOK = nRetCode == 0 ? true : false;
		
		if (bOK) {
			int nLen = serialize.length;
			byte[] pData = new byte[nLen-32];
			System.arraycopy(serialize, 32, pData, 0, nLen-32);
			JSONObject jsonObject = null;
			try {
				String strJson = new String(pData, "utf-8");
				jsonObject = new JSONObject(strJson);
				bRetResult = jsonObject.getBoolean("result");
				
				if(bRetResult){
					JSONObject params = jsonObject.getJSONObject("params");
					
					// get throws if "table" is missing, and the catch below then handles it. A
					// value that is neither an object nor an array leaves tables null, and
					// alarm.tables is set to null.
					Object tableObject = params.get("table");
					AlarmOption[] tables = null;
					// A lone object is wrapped in a one-element array, so readers of alarm.tables
					// see the same shape for one entry or many.
					if (tableObject instanceof JSONObject) {
						tables = new AlarmOption[1];
						
						AlarmOption table = new  AlarmOption();
						JSONObject AlarmTableObject = (JSONObject)tableObject; 
						parseJSON(table,AlarmTableObject);
						
						tables[0] = table;
					}else if (tableObject instanceof JSONArray) {
						JSONArray array = (JSONArray)tableObject;
						int len = array.length();
						tables = new AlarmOption[len];
						
						for (int i = 0; i < tables.length; i++) {
							JSONObject AlarmTableObject = array.getJSONObject(i);
							AlarmOption table =new AlarmOption();
							parseJSON(table,AlarmTableObject);
							tables[i] = table;
						}
					}
					alarm.tables = tables;
					this.value = alarm;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bOK = false;
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Enable and EventHandler are required, and get throws without them. Name and SensorType fall
	 * back to "" through optString. senseMethod is only assigned when the key exists, so otherwise
	 * it keeps AlarmOption's default.
	 */
	private void parseJSON(AlarmOption table, JSONObject AlarmTableObject)
			throws JSONException {
		
		table.enable = AlarmTableObject.getBoolean("Enable");
		table.name = AlarmTableObject.optString("Name");
		if (AlarmTableObject.has("SenseMethod")) {
			table.senseMethod =  AlarmTableObject.getString("SenseMethod");
		}
		table.sensorType = AlarmTableObject.optString("SensorType");
		JSONObject objectEventHandler = AlarmTableObject.getJSONObject("EventHandler");
		EventHandler eventHandler =  new EventHandler();
		jsonHelper.deserializeEventHandler(objectEventHandler, eventHandler);
		table.eventHandler = eventHandler;
	}
}
