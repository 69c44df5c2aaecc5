// Stand-in for the vendor SDK's PTZ request PDU: a PTZ order, no reply.
// [0]=0x12, [8] channel, [9] command type (AV_IN_PTZ.nType), [10] 1 = stop, DWORD@12 param1,
// DWORD@16 param2, DWORD@20 param3.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class PTZControlRequest implements IPDU {
	public int m_nChannelID;
	public int m_nType;
	public int m_nParam1;
	public int m_nParam2;
	public int m_nParam3;
	public boolean m_bStop;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x12;
		data[8] = (byte) m_nChannelID;
		data[9] = (byte) m_nType;
		data[10] = (byte) (m_bStop ? 1 : 0);
		ExtByte.DWORD(data, 12, m_nParam1);
		ExtByte.DWORD(data, 16, m_nParam2);
		ExtByte.DWORD(data, 20, m_nParam3);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
