/*
 * Builds the packet for a "configManager.setConfig" call. The caller's JSONArray and config name
 * go into a params object, and the session number and sequence ID are added. The JSON is then
 * framed behind the same 32-byte header the other requests use. Deserialize is not used and
 * returns false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CM_ConfigSetRequest implements IPDU {
	
	public CM_ConfigSetRequest(){
		
	}

	public CM_ConfigSetRequest(int channelId, String methodName, JSONArray table, int nSequenceID, byte[] session){
		this.mChannelID = channelId;
		this.mMethodName = methodName;
		this.mTable = table;
		this.m_nSequenceID = nSequenceID;
		this.m_session = session;
	}

	/**
	 * -1 means no channel. The no-argument constructor keeps this value, and Serialize then leaves
	 * "channel" out of params.
	 */
	public int mChannelID = -1;
	public String mMethodName;
	public JSONArray mTable;
	public int m_nSequenceID;
	public byte[] m_session;

	@Override
	public byte[] Serialize() {
		byte[] serialize = null;
		
		//params start
		JSONObject params;
		try {
			params = new JSONObject();
			// For example, name "Encode", channel 0 and a one-element table give params
			// {"table":[{...}],"name":"Encode","channel":0}. Key order in the output string is not
			// fixed by JSONObject.
			params.put("table", mTable);
			params.put("name", mMethodName);
			if (-1 != mChannelID){
				params.put("channel", mChannelID);
			}
//			session ByteBuffer start
			ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// Little-endian read of the first four session bytes. A null array or one with fewer
			// than four bytes throws, and that exception is not among those caught below, so it
			// leaves Serialize.
			int session = byteBuffer.getInt(0);
//			session ByteBuffer end		
			
			//JSON start
				JSONObject setConfig = new JSONObject();
				setConfig.put("params",params);
				setConfig.put("method", "configManager.setConfig");
				setConfig.put("id", m_nSequenceID);
				setConfig.put("session", session);
			//JSON end
			
			int nDataSize = 0;
			//length-encode start

				byte[] dataBuffer = setConfig.toString().getBytes("utf-8");
				nDataSize = dataBuffer.length;
				
				// 32 header bytes are followed by the UTF-8 body. The body length is written
				// twice, at offsets 4 and 16. The sequence ID goes at 8 and the session bytes,
				// unchanged, at 24–27.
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
