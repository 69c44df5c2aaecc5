// Stand-in for the vendor SDK's SubConnRegRequest: registers a sub connection.
// [0]=0xF1, session at 8..11, connect id DWORD at 12, [16] protocol version, channel count SHORT at 18.
// The ack is [0]=0xF1 with [8] 0 when accepted.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class SubConnRegRequest implements IPDU {
	public int m_nConnectID;
	public int m_nProtocolVersion;
	public int m_nChannelCount;
	public byte[] m_sessionID;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xF1;
		System.arraycopy(m_sessionID, 0, data, 8, 4);
		ExtByte.DWORD(data, 12, m_nConnectID);
		data[16] = (byte) m_nProtocolVersion;
		ExtByte.SHORT(data, 18, m_nChannelCount);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
