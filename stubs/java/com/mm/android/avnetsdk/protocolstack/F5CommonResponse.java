// Stand-in for the vendor SDK's F5CommonResponse: an F5 reply: [0]=0xF5, DWORD@8 sequence id, [12] return
// code (0 = OK).
package com.mm.android.avnetsdk.protocolstack;

public class F5CommonResponse implements IPDU {
	public boolean bOK = false;
	public int nRetCode = 0;

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		nRetCode = pData[12];
		bOK = nRetCode == 0;
		return bOK;
	}
}
