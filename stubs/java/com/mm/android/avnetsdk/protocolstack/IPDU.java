// Stand-in for the vendor SDK's IPDU: a packet (32-byte header, body length DWORD at offset 4, body from 32).
package com.mm.android.avnetsdk.protocolstack;

public interface IPDU {
	public byte[] Serialize();

	public boolean Deserialize(byte[] pData);
}
