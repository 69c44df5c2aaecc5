// Stand-in for the vendor SDK's playback request PDU: plays, pauses, moves or stops a playback, no reply.
// [0]=0xC2, [8] channel, [9] action (0 stop, 1 play, 2 pause, 3 resume, 4 seek), [10] stream, [11] record
// type; from: SHORT year@12 [14]M [15]D [16]h [17]m [18]s; to: SHORT year@20 [22]M [23]D [24]h [25]m
// [26]s (dates as the caller gives them, months 1-12 from the app). Play and seek stream from "from"
// up to "to" in 0xBD packets: [8] channel, [9] 0 = a frame (as in live 0xBC packets, from 32), 1 = the end.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.utilty.ExtByte;

public class PlayBackRequest implements IPDU {
	public static final int STOP = 0;
	public static final int PLAY = 1;
	public static final int PAUSE = 2;
	public static final int RESUME = 3;
	public static final int SEEK = 4;
	public static final int DATA_END = 1;

	public int m_nChannelID;
	public int m_nAction;
	public int m_nSubType;
	public int m_nRecordType;
	public AV_Time m_from;
	public AV_Time m_to;

	@Override
	public byte[] Serialize() {
		byte[] data = new byte[32];
		data[0] = (byte) 0xC2;
		data[8] = (byte) m_nChannelID;
		data[9] = (byte) m_nAction;
		data[10] = (byte) m_nSubType;
		data[11] = (byte) m_nRecordType;
		putTime(data, 12, m_from);
		putTime(data, 20, m_to);
		return data;
	}

	private static void putTime(byte[] data, int nOffset, AV_Time time) {
		if (time != null) {
			ExtByte.SHORT(data, nOffset, time.nYear);
			data[nOffset + 2] = (byte) time.nMonth;
			data[nOffset + 3] = (byte) time.nDay;
			data[nOffset + 4] = (byte) time.nHour;
			data[nOffset + 5] = (byte) time.nMinute;
			data[nOffset + 6] = (byte) time.nSecond;
		}
	}

	@Override
	public boolean Deserialize(byte[] pData) {
		return false;
	}
}
