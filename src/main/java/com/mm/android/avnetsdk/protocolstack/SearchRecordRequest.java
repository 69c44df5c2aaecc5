/*
 * Builds the binary request that searches a channel's recordings from a start time, with an
 * optional end time. setParam stores every input and must be called before Serialize, which reads
 * the start time unconditionally. The 32-byte header carries channel, start time, record type,
 * subtype and continuation flag. A search by time adds a 7-byte extension that holds the end time.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.utilty.ExtByte;

public class SearchRecordRequest implements IPDU {
    private boolean m_bSearchByTime;
    private int m_nChannelID;
    private int m_nRecordType;
    private int m_nSubType = 0;
    private AV_Time m_startTime;
    private AV_Time m_endTime;
    private int m_continueFind = 0;


    private boolean m_newRecordProtocol;

    public void setParam(AV_Time startTime, AV_Time endTime, int nChannelID,
                         int nRecordType, int nSubType, int bContinueFind,
                         boolean bSearchByTime,
                         boolean bSupportNewRecord) {
        this.m_startTime = startTime;
        this.m_endTime = endTime;
        this.m_nChannelID = nChannelID;
        this.m_nRecordType = nRecordType;
        this.m_nSubType = nSubType;
        this.m_continueFind = bContinueFind;

        this.m_bSearchByTime = bSearchByTime;

        this.m_newRecordProtocol = bSupportNewRecord;
    }

    @Override
    public byte[] Serialize() {

        int nExtLen = 0;
        // A search by time appends seven bytes: two for the year and one each for month through
        // second.
        if (m_bSearchByTime == true)
            nExtLen = 7;

        byte[] data = new byte[nExtLen + 32];
        data[0] = (byte) 0xA5;
        // Ids below 255 go into byte 8 as id+1, so channel 0 is sent as 1. From 255 up, 65535 sets
        // bytes 2 and 8 to 0xFF. Other ids split id+1 into a high part in byte 2 and a low part in
        // byte 8: 299 gives 300 = 1*256 + 44, so byte 2 is 1 and byte 8 is 44.
        if(m_nChannelID >= 255) {
            if (m_nChannelID == 65535) {
                data[2] = (byte) 0xFF;
                data[8] = (byte) 0xFF;
            } else {
                byte highGrad = (byte) ((m_nChannelID + 1) / (255 + 1));
                byte lowGrad =  (byte) ((m_nChannelID + 1) % (255 + 1));
                data[2] = highGrad;
                data[8] = lowGrad;
            }
        } else {
            data[8] = m_nChannelID == 0xFF ? (byte) 0xFF : (byte) (m_nChannelID + 1);
        }

        // The year takes two bytes from offset 9, and each remaining start-time field fits in one
        // byte.
        ExtByte.SHORT(data, 9, m_startTime.nYear);

        data[11] = (byte) m_startTime.nMonth;
        data[12] = (byte) m_startTime.nDay;
        data[13] = (byte) m_startTime.nHour;
        data[14] = (byte) m_startTime.nMinute;
        data[15] = (byte) m_startTime.nSecond;
        data[16] = (byte) m_nRecordType;
        data[17] = (byte) m_nSubType;
        data[19] = (byte) m_continueFind;
        // Record type 9 is rewritten: byte 16 becomes 0 with the new record protocol or 6 without
        // it, and byte 25 is set to 16 in both cases.
        if (m_nRecordType == 9) {
            if(m_newRecordProtocol) {
                data[16] = (byte) 0;
                data[25] = (byte) (16);
            } else {
                data[16] = (byte) 6;
                data[25] = (byte) (16);
            }
        }

        if (m_bSearchByTime) {
            // The extension length 7 is written at offset 4 so the receiver knows the end time
            // follows the header.
            ExtByte.DWORD(data, 4, 7);
            ExtByte.SHORT(data, 32, m_endTime.nYear);
            data[34] = (byte) m_endTime.nMonth;
            data[35] = (byte) m_endTime.nDay;
            data[36] = (byte) m_endTime.nHour;
            data[37] = (byte) m_endTime.nMinute;
            data[38] = (byte) m_endTime.nSecond;

            // A search by time always sends 6 in byte 16, overriding both the record type and the
            // type-9 rewrite; byte 25 keeps whatever was set above.
            data[16] = (byte) 6;
        }
        return data;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        return false;
    }
}
