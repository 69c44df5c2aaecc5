// Stand-in for the vendor SDK's AudioFormatResponse: the talk audio formats (system info type 10): 12 bytes
// per
// format from 32, DWORD@0 encode type, DWORD@4 bits per sample, DWORD@8 samples per second.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Audio_Format;
import com.mm.android.avnetsdk.utilty.ExtByte;

public class AudioFormatResponse implements IPDU {
	public int m_audioFormatCount = 0;
	public AV_Audio_Format[] m_audioFormat = new AV_Audio_Format[0];

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		m_audioFormatCount = (pData.length - 32) / 12;
		m_audioFormat = new AV_Audio_Format[m_audioFormatCount];
		for (int i = 0; i < m_audioFormatCount; i++) {
			AV_Audio_Format format = new AV_Audio_Format();
			format.nEncodeType = ExtByte.DINT(pData, 32 + i * 12);
			format.nBitsPerSample = ExtByte.DINT(pData, 36 + i * 12);
			format.nSamplesPerSecond = ExtByte.DINT(pData, 40 + i * 12);
			m_audioFormat[i] = format;
		}
		return true;
	}
}
