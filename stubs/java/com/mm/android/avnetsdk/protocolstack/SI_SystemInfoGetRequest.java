// Stand-in for the vendor SDK's SI_SystemInfoGetRequest: [0]=0xA4, [8] info type, [9] sub type.
// The reply is [0]=0xB4 with the info type in [8] and the info in the body.
package com.mm.android.avnetsdk.protocolstack;

public class SI_SystemInfoGetRequest implements IPDU {
	public int m_nType;
	public int m_nSubType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xA4;
		data[8] = (byte) m_nType;
		data[9] = (byte) m_nSubType;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
