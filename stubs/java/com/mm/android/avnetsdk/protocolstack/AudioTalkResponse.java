// Stand-in for the vendor SDK's AudioTalkResponse: reply [0]=0xC0 to AudioTalkRequest, [8] 0 when the talk is
// accepted.
package com.mm.android.avnetsdk.protocolstack;

public class AudioTalkResponse implements IPDU {
	public boolean m_success = false;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		m_success = pData[8] == 0;
		return true;
	}
}
