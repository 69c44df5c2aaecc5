/*
 * Parses a device reply that holds blind-detect settings. When the status byte at offset 12 is
 * zero, the JSON after the 32-byte header is read. Every "BlindDetect" entry becomes a
 * BlindDetectOption stored in mBlindDetect.tables. mRetCode and mBlindDetect carry the result;
 * Serialize is not used.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BD_GetBlindDetectResponseF5 implements IPDU {
	
	public int mRetCode =0;
	private JSONHelper mJsonHelper = new JSONHelper();
	public BD_GetBlindDetectResponseF5(){
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		// This is a signed byte, so codes above 127 read negative. Any nonzero code skips parsing
		// and leaves mBlindDetect as it was.
		mRetCode = serialize[12];
		
		if(mRetCode == 0){
			int nOffset = 32;
			
			// A reply shorter than 32 bytes gives a negative size here, which throws before the
			// try block is reached.
			byte[] jsonByte = new byte[serialize.length - nOffset];
			System.arraycopy(serialize, nOffset, jsonByte, 0, jsonByte.length);
			try {
				String strContent = new String(jsonByte, "utf-8");
				JSONObject rootJson = new JSONObject(strContent);
				BlindDetectOption[] blindDetectTables = null;
				// Accepts an array, giving one option per element, or a single object, giving one
				// option. Other types replace tables with null. Only JSONException and
				// UnsupportedEncodingException are caught, and both leave tables as before.
				Object table = rootJson.get("BlindDetect");
				if (table instanceof JSONArray){
					blindDetectTables = new BlindDetectOption[((JSONArray)table).length()]; 
					for(int i=0;i < ((JSONArray)table).length(); i++){
						JSONObject blinddetectObject = ((JSONArray)table).getJSONObject(i);
						blindDetectTables[i] = getTable(blinddetectObject);
					}
				}else if (table instanceof JSONObject){
					JSONObject blinddetectObject = (JSONObject)table;
					blindDetectTables = new BlindDetectOption[1]; 
					blindDetectTables[0] = getTable(blinddetectObject);
				}
				mBlindDetect.tables = blindDetectTables;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}
		return false;
	}	
	/**
	 * Created with the response, so tables from an earlier call remain until a later parse reaches
	 * the assignment above.
	 */
	public BlindDetect mBlindDetect = new BlindDetect();
	
	private BlindDetectOption getTable(JSONObject blinddetectObject) throws JSONException {
		BlindDetectOption blindDetectOption = new BlindDetectOption();	
		// A missing En counts as disabled and a missing Level as 1, but EventHandler is required.
		blindDetectOption.enable=blinddetectObject.optInt("En",0)==1;
		blindDetectOption.level=blinddetectObject.optInt("Level",1);
		JSONObject eventHandlerObject=blinddetectObject.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		mJsonHelper.deserializeF5EventHandler(eventHandlerObject, eventHandler);
		blindDetectOption.eventHandler=eventHandler;
		return blindDetectOption;
	}
	

}
