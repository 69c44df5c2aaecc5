// Stand-in for the vendor SDK's NewConfigGetResponse: an F5 config read reply: [12] return code, the config
// data from 32
// (JSON text for named configs; an "Encode" object is also read into mEncode).
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigEncodeResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;

public class NewConfigGetResponse implements IPDU {
	public int mRetCode = 0;
	public byte[] m_buffer = null;
	public Encode mEncode = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		mRetCode = pData[12];
		m_buffer = Arrays.copyOfRange(pData, 32, pData.length);
		mEncode = null;
		try {
			JSONObject encode = new JSONObject(new String(m_buffer, StandardCharsets.UTF_8)).optJSONObject("Encode");
			if (encode != null) {
				mEncode = CM_GetConfigEncodeResponse.toEncode(encode);
			}
		} catch (JSONException e) {
			// not JSON: a raw config block
		}
		return mRetCode == 0;
	}
}
