// Stand-in for the vendor SDK's ForceIframeRequest: asks for a key frame, [0]=0xAB, [8] channel+1.
package com.mm.android.avnetsdk.protocolstack;

public class ForceIframeRequest implements IPDU {
	private int m_nChannel;

	public ForceIframeRequest(int nChannel) {
		m_nChannel = nChannel;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xAB;
		data[8] = (byte) (m_nChannel + 1);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
