/*
 * Builds the outgoing packet for an "alarm.getAlarmCaps" call. Serialize reads the session number
 * from m_session, puts it in a JSON body with the sequence ID, and prepends a 32-byte binary
 * header. Both fields must be set before Serialize runs. Deserialize is not used and returns
 * false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class AM_GetAlarmCapsRequest implements IPDU{
	
	public AM_GetAlarmCapsRequest(){
		
	}

	public AM_GetAlarmCapsRequest(int nSequenceID, byte[] session){
		this.m_nSequenceID = nSequenceID;
		this.m_session = session;
	}

	public int m_nSequenceID;
	public byte[] m_session;

	@Override
	public byte[] Serialize() {
		byte[] serialize = null;
		
//		session ByteBuffer start
		ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Reads the first four session bytes as a little-endian int. This runs outside the try
		// blocks, so a null m_session or one shorter than four bytes throws out of Serialize.
		int session = byteBuffer.getInt(0);
//		session ByteBuffer end		
		
		//JSON start
		JSONObject getConfig;
		try {
			getConfig = new JSONObject();
			getConfig.put("method", "alarm.getAlarmCaps");
			getConfig.put("id", m_nSequenceID);
			getConfig.put("session", session);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		//JSON end
		
		int nDataSize = 0;
		//length-encode start
		try {
			byte[] dataBuffer = getConfig.toString().getBytes("utf-8");
			nDataSize = dataBuffer.length;
			
			// For example, a 60-byte JSON body gives a 92-byte packet. The body length sits at
			// offsets 4 and 16, the sequence ID at 8, the raw session bytes at 24–27 and the JSON
			// from 32. Unset header bytes stay zero.
			byte[] lengthBuffer = new byte[32 + nDataSize];
			
			//32 bytes start
			//first byte
			lengthBuffer[0] = (byte)0xF6;
			
			//fifth-eighth bytes
			ExtByte.DWORD(lengthBuffer, 4, nDataSize);
			
			//ninth-twelfth bytes
			ExtByte.DWORD(lengthBuffer, 8, m_nSequenceID);
			
			//seventeenth-twentieth bytes
			ExtByte.DWORD(lengthBuffer, 16, nDataSize);
			
			//twenty-fifth-twenty-eighth bytes
			System.arraycopy(m_session, 0, lengthBuffer, 24, 4);
			//32 bytes end
			
			System.arraycopy(dataBuffer, 0, lengthBuffer, 32, nDataSize);
			serialize = lengthBuffer;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		//length-encode end
		
		return serialize;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
