/*
 * Builds the packet for an "encode.getConfigCaps" call. EncodeManagerParser turns the Encode list
 * in mConfig into a JSONArray, which is sent as params.config along with channel and stream when a
 * channel is set. The JSON is then framed behind the 32-byte header the other requests use. Any
 * exception is printed and Serialize returns null. Deserialize is not used.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EM_GetConfigCapsRequest implements IPDU {

	public EM_GetConfigCapsRequest(){
		
	}

	public EM_GetConfigCapsRequest(int nSequenceID, byte[] session, int channelId, String streamType, List<Encode> config){
		this.m_nSequenceID = nSequenceID;
		this.m_session = session;
		this.mChannelID = channelId;
		this.mStreamType = streamType;
		this.mConfig = config;
	}

	public int mChannelID = -1;
	/**
	 * Sent as "stream" only together with a channel. It is "Main" unless the constructor supplies
	 * another value.
	 */
	public String mStreamType = "Main";
	public List<Encode> mConfig = null;
	public int m_nSequenceID;
	public byte[] m_session;

	@Override
	public byte[] Serialize() {

		byte[] serialize = null;
		JSONArray encodes;
		try {
			encodes = EncodeManagerParser.encodeToJSONArray(mConfig);
			JSONObject params = new JSONObject();
			params.put("config", encodes);
			// Channel and stream are added together or not at all. With mChannelID at -1, params
			// holds only "config".
			if (-1 != mChannelID){
				params.put("channel", mChannelID);
				params.put("stream", mStreamType);
			}
			
			//		session ByteBuffer start
			ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// Reads the first four session bytes as a little-endian int. A null or short m_session
			// throws here, and the catch below turns that into a null return.
			int session = byteBuffer.getInt(0);
	//		session ByteBuffer end		
			JSONObject getConfig = new JSONObject();
			getConfig.put("method", "encode.getConfigCaps");
			getConfig.put("params", params);
			getConfig.put("id", m_nSequenceID);
			getConfig.put("session", session);

			int nDataSize = 0;
			//length-encode start
				byte[] dataBuffer = getConfig.toString().getBytes("utf-8");
				nDataSize = dataBuffer.length;
				
				// Same layout as the other requests. For example, a 120-byte body gives 152 bytes,
				// with 120 at offsets 4 and 16, the sequence ID at 8, the session bytes at 24–27
				// and the JSON from 32.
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
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serialize;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
