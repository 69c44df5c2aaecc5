/*
 * Parses a device reply that holds alarm input settings. The status byte at offset 12 decides
 * whether the JSON body after the 32-byte header is read. Each entry of its "Alarm" value becomes
 * an AlarmOption, and these are gathered into the alarm field. bOK and alarm carry the outcome to
 * the caller; Serialize is not used.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import android.util.Log;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM_GetAlarmResponseF5 implements IPDU {
	
	public int mRetCode = 0;
	public Alarm alarm = null;
	public boolean bOK  = false;
	private JSONHelper jsonHelper = new JSONHelper();
	public AM_GetAlarmResponseF5(){
		
	}

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		// Byte 12 is read as a signed byte, so values above 127 arrive negative. Only zero leads
		// to parsing. Any other code returns true with alarm still null and bOK false.
		mRetCode = serialize[12];
		
		if(mRetCode == 0){
			alarm = new Alarm();
			// bOK is set before the body is parsed, so it stays true even when parsing then fails
			// and the method returns false.
			bOK = true;

			int nOffset = 32;
			int nLen =serialize.length - nOffset;
			String strContent;
			try {
				strContent = new String(serialize, nOffset, nLen, "utf-8");
				JSONObject rootJson = new JSONObject(strContent);
				AlarmOption[] alarmTables = null;
				// "Alarm" may be a single object, giving one table, or an array, giving one table
				// per element. Any other type leaves tables null. A missing key throws, which ends
				// in false.
				Object object = rootJson.get("Alarm");
				if(object instanceof JSONObject){
					JSONObject AlarmTableObject = (JSONObject)object;
					alarmTables = new AlarmOption[1];
					AlarmOption alarmTable = new AlarmOption();
					parseJSON(alarmTable,AlarmTableObject);
					alarmTables[0] = alarmTable;
				}else if(object instanceof JSONArray){
					JSONArray table = (JSONArray) object;
					alarmTables = new AlarmOption[table.length()];
					for(int i = 0; i < table.length(); i++){
						JSONObject AlarmTableObject = table.getJSONObject(i);
						AlarmOption alarmTable = new AlarmOption();
						parseJSON(alarmTable,AlarmTableObject);
						alarmTables[i] = alarmTable;
					}
				}
				Log.d("aa", rootJson.toString());
				alarm.tables = alarmTables;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
				
		return true;
	}
	
	private void parseJSON(AlarmOption alarmTable,JSONObject AlarmTableObject) throws JSONException{
		// En is required: 1 enables and any other number disables. SenseMethod is copied only when
		// present and is otherwise left as AlarmOption sets it. SensorType and EventHandler must
		// exist, or a JSONException aborts the whole reply.
		alarmTable.enable=AlarmTableObject.getInt("En")==1?true:false;
		alarmTable.name=AlarmTableObject.optString("Name","");
		
		if (AlarmTableObject.has("SenseMethod")){
			alarmTable.senseMethod=AlarmTableObject.getString("SenseMethod");
		}
		alarmTable.sensorType=AlarmTableObject.getString("SensorType");
		JSONObject eventHandlerObject=AlarmTableObject.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		jsonHelper.deserializeF5EventHandler(eventHandlerObject, eventHandler);
		alarmTable.eventHandler=eventHandler;
	}
	

}
