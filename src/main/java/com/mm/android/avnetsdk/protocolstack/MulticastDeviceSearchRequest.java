/*
 * Builds the discovery search packet: a JSON call to DHDiscover.search with an empty mac
 * parameter, after the same 32-byte header the modify requests use, with the body's byte length at
 * offsets 16 and 24. It keeps no state, and each call returns a new array.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastDeviceSearchRequest implements IPDU {

	@Override
	public byte[] Serialize() {
		byte[] body = null;
		try {
			JSONObject sample = new JSONObject();
			sample.put("method", "DHDiscover.search");
			JSONObject params = new JSONObject();
			params.put("mac", "");
			sample.put("params", params);
			body = sample.toString().getBytes();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int nLength = body.length + 32;
		byte[] data = new byte[nLength];
		data[0] = 0x20;
		data[4] = 0x44;
		data[5] = 0x48;
		data[6] = 0x49;
		data[7] = 0x50;
		ExtByte.DWORD(data, 16, body.length);
		ExtByte.DWORD(data, 24, body.length);
		System.arraycopy(body, 0, data, 32, body.length);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
