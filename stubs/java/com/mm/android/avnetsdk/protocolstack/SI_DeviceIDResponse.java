// Stand-in for the vendor SDK's SI_DeviceIDResponse: the serial number (system info type 7): text from 32.
package com.mm.android.avnetsdk.protocolstack;

import java.nio.charset.StandardCharsets;

public class SI_DeviceIDResponse implements IPDU {
	public String m_strDeviceID = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		m_strDeviceID = new String(pData, 32, pData.length - 32, StandardCharsets.UTF_8).trim();
		return true;
	}
}
