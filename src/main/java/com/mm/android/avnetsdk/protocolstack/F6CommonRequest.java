/*
 * Builds a generic F6 request for any method name. The JSON body is {method, params:{}, id,
 * session}, and the session number is the first four bytes of m_session read little-endian. The
 * packet is a 32-byte header starting with 0xf6, followed by the UTF-8 JSON. Unlike a null params,
 * the empty params object does appear in the output.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class F6CommonRequest implements IPDU{
	public int m_nSequenceID;
	public byte[] m_session;
	public String mMethodName;
	
	/**
	 * With this constructor the fields stay null, so mMethodName and a session of at least 4 bytes
	 * must be assigned before Serialize. ByteBuffer.wrap throws on a null array.
	 */
	public F6CommonRequest(){};
	
	public F6CommonRequest(String methodName, int nSequenceID,byte[] session){
		mMethodName = methodName;
		m_nSequenceID = nSequenceID;
		m_session = session;
	}
	@Override
	public byte[] Serialize() {
		byte[] result = null;
		int nSession = 0;
		
		JSONObject jData = null;
		try {
			ByteBuffer wrap = ByteBuffer.wrap(m_session);
			wrap.order(ByteOrder.LITTLE_ENDIAN);
			nSession = wrap.getInt(0);
			
			JSONObject jParamsData = new JSONObject();
			jData = new JSONObject();
			jData.put("method", mMethodName);
			jData.put("params", jParamsData);
			jData.put("id", m_nSequenceID);
			jData.put("session", nSession);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			String strF6GetConfig = jData.toString();

			byte [] pData = null;
			pData = strF6GetConfig.getBytes("utf-8");
			
			int nDataLen = pData.length;
			// The body length goes into both 0x04 and 0x10, the sequence id into 0x08, and the raw
			// session bytes into 0x18. For a 45-byte body, the array is 77 bytes.
			byte[] byRet = new byte[32 + nDataLen];
			byRet[0] = (byte)0xf6;
			
			//data len
			ExtByte.DWORD(byRet,0x4, nDataLen);
			//command id
			ExtByte.DWORD(byRet,0x08, m_nSequenceID);
				
			ExtByte.DWORD(byRet, 0x10, nDataLen);
			//session
 			System.arraycopy(m_session, 0, byRet, 0x18, 4);
 			//json
 			System.arraycopy(pData, 0, byRet, 0x20, nDataLen);
 			
 			result = byRet;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}
