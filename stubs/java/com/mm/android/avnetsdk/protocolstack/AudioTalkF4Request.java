// Stand-in for the vendor SDK's AudioTalkF4Request: starts or stops a talk on a sub connection (protocol 6),
// answered
// by a SessionResponse. [0]=0xF4, DWORD@4 length, text from 32: "TransactionID:n\r\nMethod:Talk\r\n
// ParameterName:Talk\r\nstate:1|0\r\nchannel:n\r\nConnectionID:n\r\nencode:n\r\n\r\n".
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class AudioTalkF4Request implements IPDU {
	public boolean m_bStart;
	public int m_nEncodeType;
	public int mChannel;
	public int mConnectID;
	public int mTransactionID;

	@Override
	public byte[] Serialize() {
		byte[] text = String.format(Locale.US,
				"TransactionID:%d\r\nMethod:Talk\r\nParameterName:Talk\r\nstate:%d\r\nchannel:%d\r\nConnectionID:%d\r\nencode:%d\r\n\r\n",
				mTransactionID, m_bStart ? 1 : 0, mChannel, mConnectID, m_nEncodeType).getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[32 + text.length];
		data[0] = (byte) 0xF4;
		ExtByte.DWORD(data, 4, text.length);
		System.arraycopy(text, 0, data, 32, text.length);
		return data;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
