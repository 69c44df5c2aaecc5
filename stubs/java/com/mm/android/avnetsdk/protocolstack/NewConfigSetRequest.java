// Stand-in for the vendor SDK's NewConfigSetRequest: F5 config write by name (layout in NewConfigGetRequest),
// answered by F5CommonResponse.
package com.mm.android.avnetsdk.protocolstack;

public class NewConfigSetRequest implements IPDU {
	public String m_strCfgName;
	public int m_nChannel;
	public int m_nSequence;
	public byte[] m_buffer;

	@Override
	public byte[] Serialize() {
		return NewConfigGetRequest.pack(1, m_strCfgName, m_nChannel, m_nSequence, m_buffer);
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
