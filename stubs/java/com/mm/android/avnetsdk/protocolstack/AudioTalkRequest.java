// Stand-in for the vendor SDK's AudioTalkRequest: opens or closes a talk, answered by AudioTalkResponse.
// [0]=0xC0, [8] 1 start / 0 stop, [9] transfer mode, [10] channel count, [11] encode type.
package com.mm.android.avnetsdk.protocolstack;

public class AudioTalkRequest implements IPDU {
	public int m_nTransfer;
	public int m_nChannelNum;
	public boolean m_bStart;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xC0;
		data[8] = (byte) (m_bStart ? 1 : 0);
		data[9] = (byte) m_nTransfer;
		data[10] = (byte) m_nChannelNum;
		data[11] = (byte) m_nEncodeType;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
