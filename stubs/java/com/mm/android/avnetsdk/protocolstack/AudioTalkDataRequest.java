// Stand-in for the vendor SDK's AudioTalkDataRequest: starts or stops the talk audio of a channel, no reply.
// [0]=0xC3, [8] 1 start / 0 stop, [9] channel, [10] encode type.
package com.mm.android.avnetsdk.protocolstack;

public class AudioTalkDataRequest implements IPDU {
	public boolean m_bStart;
	public int m_nChannelID;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xC3;
		data[8] = (byte) (m_bStart ? 1 : 0);
		data[9] = (byte) m_nChannelID;
		data[10] = (byte) m_nEncodeType;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
