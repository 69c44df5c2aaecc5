// Stand-in for the vendor SDK's SessionResponse: F4 reply whose body is "Key:Value\r\n" lines.
package com.mm.android.avnetsdk.protocolstack;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SessionResponse implements IPDU {
	public Map<String, String> mMap = new HashMap<String, String>();

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		for (String line : new String(pData, 32, pData.length - 32, StandardCharsets.UTF_8).split("\r\n")) {
			int i = line.indexOf(':');
			if (i > 0) {
				mMap.put(line.substring(0, i), line.substring(i + 1));
			}
		}
		return true;
	}
}
