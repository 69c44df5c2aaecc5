// Stand-in for the vendor SDK's SI_DeviceAttrResponse: system info type 1, body [0] alarm inputs, [1] alarm outputs.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;

public class SI_DeviceAttrResponse implements IPDU {
	public ClassDevATTR m_devAttr = null;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		if (pData.length < 34) {
			return false;
		}
		m_devAttr = new ClassDevATTR();
		m_devAttr.iAlarmInCaps = pData[32] & 0xFF;
		m_devAttr.iAlarmOutCaps = pData[33] & 0xFF;
		return true;
	}
}
