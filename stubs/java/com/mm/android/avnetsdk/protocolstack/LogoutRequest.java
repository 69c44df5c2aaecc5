// Stand-in for the vendor SDK's LogoutRequest: [0]=0x0A, session at 8..11, no body, no reply.
package com.mm.android.avnetsdk.protocolstack;

public class LogoutRequest implements IPDU {
	private byte[] m_session = new byte[4];

	public void setSessionId(byte[] session) {
		m_session = session;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0x0A;
		System.arraycopy(m_session, 0, data, 8, 4);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
