// Stand-in for the vendor SDK's AudioTalkDataSend: one buffer of talk audio to the device.
// [0]=0xC1 (as the audio the device sends), DWORD@4 length, [8] channel, [9] encode type, audio from 32.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class AudioTalkDataSend implements IPDU {
	public byte[] m_audioBuf;
	public int m_nBufOffset;
	public int m_nBufLen;
	public int m_nChannel;
	public int m_nEncodeType;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32 + m_nBufLen];
		data[0] = (byte) 0xC1;
		ExtByte.DWORD(data, 4, m_nBufLen);
		data[8] = (byte) m_nChannel;
		data[9] = (byte) m_nEncodeType;
		System.arraycopy(m_audioBuf, m_nBufOffset, data, 32, m_nBufLen);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
