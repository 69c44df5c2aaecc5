// Stand-in for the vendor SDK's SI_FrontCaptureResponse: the capture limits (system info type 32), the max
// frame rate of each channel as a DWORD from 32.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.utilty.ExtByte;

public class SI_FrontCaptureResponse implements IPDU {
	public ClassPrevideoCapture[] m_captures = new ClassPrevideoCapture[0];

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		m_captures = new ClassPrevideoCapture[(pData.length - 32) / 4];
		for (int i = 0; i < m_captures.length; i++) {
			ClassPrevideoCapture capture = new ClassPrevideoCapture();
			capture.maxFrames = ExtByte.DINT(pData, 32 + i * 4);
			m_captures[i] = capture;
		}
		return true;
	}
}
