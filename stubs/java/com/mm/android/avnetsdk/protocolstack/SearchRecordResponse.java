// Stand-in for the vendor SDK's SearchRecordResponse: reply [0]=0xB6 to SearchRecordRequest, one 20-byte
// entry per recording in the body: start SHORT year@0 [2]M [3]D [4]h [5]m [6]s, end SHORT year@7 [9]M
// [10]D [11]h [12]m [13]s, [14] alarm, [15] audio/video, file size (KB) DWORD@16. Dates as the request sent them.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.utilty.ExtByte;

public class SearchRecordResponse implements IPDU {
	private static final int ENTRY_SIZE = 20;

	public DIRINFO2[] m_searchResult = new DIRINFO2[0];

	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		m_searchResult = new DIRINFO2[(pData.length - 32) / ENTRY_SIZE];
		for (int i = 0; i < m_searchResult.length; i++) {
			int p = 32 + i * ENTRY_SIZE;
			DIRINFO2 d = new DIRINFO2();
			d.nSYear = ExtByte.DINT(pData, p) & 0xFFFF;
			d.nSMonth = pData[p + 2];
			d.nSDay = pData[p + 3];
			d.nSHour = pData[p + 4];
			d.nSMin = pData[p + 5];
			d.nSSec = pData[p + 6];
			d.nEYear = ExtByte.DINT(pData, p + 7) & 0xFFFF;
			d.nEMonth = pData[p + 9];
			d.nEDay = pData[p + 10];
			d.nEHour = pData[p + 11];
			d.nEMin = pData[p + 12];
			d.nESec = pData[p + 13];
			d.alarm = pData[p + 14];
			d.nAudioOrVideo = pData[p + 15];
			d.nFileSize = ExtByte.DINT(pData, p + 16);
			m_searchResult[i] = d;
		}
		return true;
	}
}
