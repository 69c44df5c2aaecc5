/*
 * Parses a device's reply to the method-list request and collects the method names from the JSON
 * body.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListMethodResponse implements IPDU {
	
	public int mRetCode =0;
	private Map<String, String> methodMap;
    @Override
    public boolean Deserialize(byte[] serialize) {
    	// Byte 12 of the header holds the return code; only 0 leads to parsing.
    	mRetCode = serialize[12];
    	if (mRetCode == 0) {
    		int nOffset = 32;
            int nLen = serialize.length;
            try {
				String jsonStr = new String(serialize, nOffset, nLen -nOffset, "utf-8");
				
					JSONObject jsonroot = new JSONObject(jsonStr);
					JSONArray jsonMethodArray = jsonroot.getJSONObject("params").getJSONArray("method");
					methodMap = new HashMap<String, String>();
					
					// Each name in params.method becomes a key with a null value, so duplicate
					// names collapse to one key.
					for (int i = 0; i < jsonMethodArray.length(); i++) {
						methodMap.put(jsonMethodArray.getString(i),null);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return true;
    }

    @Override
    public byte[] Serialize() {
        return null;
    }

	/**
	 * Returns null until a parse has created the map.
	 */
	public Map<String, String> getMethodMap() {
		return methodMap;
	}
   
   
}
