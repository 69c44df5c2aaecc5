// Stand-in for the vendor SDK's SI_DeviceVersionResponse: the software version (system info type 8): text
// from 32.
package com.mm.android.avnetsdk.protocolstack;

import java.nio.charset.StandardCharsets;

public class SI_DeviceVersionResponse implements IPDU {
	public String m_strVersion = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		m_strVersion = new String(pData, 32, pData.length - 32, StandardCharsets.UTF_8).trim();
		return true;
	}
}
