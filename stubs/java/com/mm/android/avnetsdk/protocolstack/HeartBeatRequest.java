// Stand-in for the vendor SDK's HeartBeatRequest: keep-alive, [0]=0xA1, no body, no reply.
package com.mm.android.avnetsdk.protocolstack;

public class HeartBeatRequest implements IPDU {
	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xA1;
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
