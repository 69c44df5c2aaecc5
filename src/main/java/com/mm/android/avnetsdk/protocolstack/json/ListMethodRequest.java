/*
 * Builds the binary request that asks a device for its method list: a JSON body naming
 * "System.listMethod" behind a 32-byte header. The class only serializes; Deserialize does not
 * parse and returns false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class ListMethodRequest implements IPDU {

    public String mMethodName = "System.listMethod";

    public int m_nSequenceID;//命令ID

    public byte[] m_session;
    
    public ListMethodRequest(int nSequenceID, byte[] session) {
        m_nSequenceID = nSequenceID;
        m_session = session;

    }

    @Override
    public byte[] Serialize() {
        JSONObject jsonStr = new JSONObject();
        try {
            // The first four session bytes, read little-endian, become the numeric "session".
            // Fewer than four bytes makes getInt throw, and the JSONException handler does not
            // catch that.
            ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int session = byteBuffer.getInt(0);
            jsonStr.put("method", mMethodName);
            // JSONObject.NULL makes "params" appear as JSON null, whereas a plain null would omit
            // the key.
            jsonStr.put("params", JSONObject.NULL);
            jsonStr.put("id", m_nSequenceID);
            jsonStr.put("session", session);

        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        byte[] HeadData = null;
        try {
            byte[] pushData = jsonStr.toString().getBytes("utf-8");
            int nPacketLen = pushData.length;
            //32 byte head
            int nHeadLen = 32;
            HeadData = new byte[nPacketLen + nHeadLen];
            // Header bytes that are not set here stay 0. The body length is stored twice, at
            // offsets 4 and 16, and the raw session bytes go at offset 24.
            HeadData[0] = (byte) 0xF6;
            //content len
            ExtByte.DWORD(HeadData, 4, nPacketLen);
            //call id
            ExtByte.DWORD(HeadData, 8, m_nSequenceID);
            //content len
            ExtByte.DWORD(HeadData, 16, nPacketLen);
            //sessionID
            System.arraycopy(m_session, 0, HeadData, 24, 4);
            System.arraycopy(pushData, 0, HeadData, nHeadLen, nPacketLen);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return HeadData;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {

        return false;
    }
}
