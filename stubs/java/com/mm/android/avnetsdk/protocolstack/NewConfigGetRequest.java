// Stand-in for the vendor SDK's NewConfigGetRequest: F5 config read by name, answered by
// NewConfigGetResponse.
// [0]=0xF5, DWORD@4 body length, DWORD@8 sequence id, [12] 0 = get (1 = set), DWORD@16 channel,
// body: the config name (UTF-8), for a set followed by a 0 byte and the config data.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import java.nio.charset.StandardCharsets;

public class NewConfigGetRequest implements IPDU {
	public String m_cfgName;
	public int m_nChannel;
	public int m_nSequence;

	@Override
	public byte[] Serialize() {
		return pack(0, m_cfgName, m_nChannel, m_nSequence, null);
	}

	static byte[] pack(int nSet, String strName, int nChannel, int nSequence, byte[] setData) {
		byte[] name = strName.getBytes(StandardCharsets.UTF_8);
		int nLen = name.length + (setData == null ? 0 : 1 + setData.length);
		byte[] data = new byte[32 + nLen];
		data[0] = (byte) 0xF5;
		ExtByte.DWORD(data, 4, nLen);
		ExtByte.DWORD(data, 8, nSequence);
		data[12] = (byte) nSet;
		ExtByte.DWORD(data, 16, nChannel);
		System.arraycopy(name, 0, data, 32, name.length);
		if (setData != null) {
			System.arraycopy(setData, 0, data, 33 + name.length, setData.length);
		}
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
