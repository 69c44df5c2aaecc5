// Stand-in for the vendor SDK's F6CommonResponse: an F6 (JSON) reply: [12] return code, JSON from 32 with
// "result" and "params"; value is the params object unless a subclass reads it further.
package com.mm.android.avnetsdk.protocolstack;

import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public class F6CommonResponse implements IPDU {
	public boolean bOK = false;
	public int nRetCode = 0;
	public boolean bRetResult = false;
	public Object value = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		nRetCode = pData[12];
		bOK = nRetCode == 0;
		if (bOK) {
			JSONObject params = params(pData);
			value = params;
			return params != null;
		}
		return false;
	}

	// Reads result and returns params (null when the reply is not JSON or has none).
	protected JSONObject params(byte[] pData) {
		try {
			JSONObject json = new JSONObject(new String(pData, 32, pData.length - 32, StandardCharsets.UTF_8));
			bRetResult = json.optBoolean("result");
			return json.optJSONObject("params");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
