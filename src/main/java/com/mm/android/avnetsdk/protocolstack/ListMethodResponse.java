/*
 * Parses a reply listing the methods a device supports. It reads the return code from byte 12 and
 * decodes the JSON after the 32-byte header. When "result" is true, params.method becomes an
 * ArrayList<String> in array order, assigned to value.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMethodResponse extends F6CommonResponse{
	private List<String> methodList = null;
	 
	@Override
	public byte[] Serialize() {
		return super.Serialize();
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		nRetCode = serialize[12];
		bOK = nRetCode == 0 ? true : false;
		// On a non-zero return code nothing is parsed and the method returns true with bOK false.
		// A false "result" or a JSON or encoding error returns false.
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
					// The key here is "method", not "names". A missing key or a non-string element
					// throws and leads to false.
					JSONArray jsonArray = params.getJSONArray("method");
					methodList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						String data = jsonArray.getString(i);
						methodList.add(data);
					}
					value = methodList;
				} else {
					return false;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
