/*
 * Parses an F6 reply to a blind-detect configuration query, following the same path as the other
 * config responses. It reads the return code from byte 12 and decodes the UTF-8 JSON after the
 * 32-byte header. When "result" is true, it converts params.table, a single object or an array,
 * into BlindDetectOption entries through getTable. The entries are stored in one BlindDetect
 * assigned to value.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlindDetectGetConfigResponse extends F6CommonResponse{
	private BlindDetect blindDetect  = new BlindDetect();
	private JSONHelper jsonHelper = new JSONHelper();
	 
	@Override
	public byte[] Serialize() {
		return super.Serialize();
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		// The input must be at least 32 bytes, since the payload copy uses nLen-32 as its size.
		// Any non-zero byte 12 skips parsing.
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
					
					Object tableObject = params.get("table");
					BlindDetectOption[] tables = null;
					// One object is normalised to a one-element array. Any other JSON type leaves
					// tables, and then blindDetect.tables, null.
					if (tableObject instanceof JSONObject) {
						tables = new BlindDetectOption[1];
						JSONObject blindDetectObject = (JSONObject)tableObject; 
						BlindDetectOption table =getTable(blindDetectObject);
						
						tables[0] = table;
					}else if (tableObject instanceof JSONArray) {
						JSONArray array = (JSONArray)tableObject;
						int len = array.length();
						tables = new BlindDetectOption[len];
						
						for (int i = 0; i < tables.length; i++) {
							JSONObject blindDetectObject = array.getJSONObject(i);
							BlindDetectOption table =getTable(blindDetectObject);
							
							tables[i] = table;
						}
					}
					blindDetect.tables = tables;
					this.value = blindDetect;
				}
			} catch (JSONException e) {
				// Here bOK keeps the value derived from the return code, so a JSON error does not
				// mark the reply as failed. value is only replaced when the whole table parses.
				e.printStackTrace();
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return false;
		
	}

	/**
	 * Builds one entry. Enable and EventHandler are mandatory, and a missing key throws to
	 * Deserialize. Level defaults to 0 and Region to "" when absent.
	 */
	private BlindDetectOption getTable(JSONObject blindDetectObject)
			throws JSONException {
		
		BlindDetectOption table = new BlindDetectOption();
		table.enable = blindDetectObject.getBoolean("Enable");
		
		JSONObject objectEventHandler = blindDetectObject.getJSONObject("EventHandler");
		EventHandler eventHandler =  new EventHandler();
		jsonHelper.deserializeEventHandler(objectEventHandler, eventHandler);
		table.eventHandler = eventHandler;
		
		table.level = blindDetectObject.optInt("Level", 0);
		table.region = blindDetectObject.optString("Region");
		
		return table;
	}
}
