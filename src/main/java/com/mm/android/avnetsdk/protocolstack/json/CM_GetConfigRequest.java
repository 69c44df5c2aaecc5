/*
 * Builds the packet for a "configManager.getConfig" call that asks for one named configuration,
 * optionally for one channel. Serialize puts the name and channel into params, then adds the
 * sequence ID and session number. It frames the UTF-8 JSON behind a 32-byte header and returns
 * null if JSON building or encoding fails. Deserialize is not used.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class CM_GetConfigRequest implements IPDU {
	
	public CM_GetConfigRequest(){
		
	}

	public CM_GetConfigRequest(int channelId, String methodName, int nSequenceID, byte[] session){
		this.mChannelID = channelId;
		this.mMethodName = methodName;
		this.m_nSequenceID = nSequenceID;
		this.m_session = session;
	}

	/**
	 * Stays -1 unless a channel is given; -1 leaves "channel" out of params.
	 */
	public int mChannelID = -1;
	public String mMethodName;
	public int m_nSequenceID;
	public byte[] m_session;

	@Override
	public byte[] Serialize() {
		byte[] serialize = null;
		
		//params start
		JSONObject params;
		try {
			params = new JSONObject();
			// For name "Encode" and channel 2, params becomes {"name":"Encode","channel":2}.
			params.put("name", mMethodName);
			if (-1 != mChannelID){
				params.put("channel", mChannelID);
			}
			
	//		session ByteBuffer start
			ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// Reads a little-endian int from session bytes 0–3. A null array or one shorter than
			// four bytes throws an exception that is not caught here.
			int session = byteBuffer.getInt(0);
	//		session ByteBuffer end		
			
			//JSON start
			JSONObject getConfig = new JSONObject();
			getConfig.put("method", "configManager.getConfig");
			getConfig.put("params", params);
			getConfig.put("id", m_nSequenceID);
			getConfig.put("session", session);
			//JSON end
			
			int nDataSize = 0;
			//length-encode start

				byte[] dataBuffer = null;
				dataBuffer = getConfig.toString().getBytes("utf-8");
				nDataSize = dataBuffer.length;
				
				// A 50-byte body, for example, yields 82 bytes. The value 50 goes at offsets 4 and
				// 16, the sequence ID at 8, the session bytes at 24–27 and the JSON from 32.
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
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}catch (UnsupportedEncodingException e) {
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
