// Stand-in for the vendor SDK's SI_VideoPropertyResponse: the encode capability mask (system info type 4):
// DWORD@32.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class SI_VideoPropertyResponse implements IPDU {
	public int m_nEncodeCap = 0;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		if (pData.length < 36) {
			return false;
		}
		m_nEncodeCap = ExtByte.DINT(pData, 32);
		return true;
	}
}
