// Stand-in for the vendor SDK's SI_RecordEnableResponse: record protocol support (system info type 25): [32]
// 1 = new search protocol.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

public class SI_RecordEnableResponse implements IPDU {
	public RecordEnable m_recordEnable = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		if (pData.length < 33) {
			return false;
		}
		m_recordEnable = new RecordEnable();
		m_recordEnable.isSupportNewA5Query = pData[32];
		return true;
	}
}
