/*
 * Builds an F6 request as a 32-byte binary header followed by a UTF-8 JSON body. The body holds
 * the method name, the sequence id and the session. Its "params" key ends up absent, because
 * org.json removes a key that is put with a null value. Deserialize does no parsing.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTypeGetRequest implements IPDU{
	public int m_nSequenceID;
	public byte[] m_session;
	public String m_Method;
	public DeviceTypeGetRequest(){};
	
	public DeviceTypeGetRequest(int nSequenceID,byte[] session,String method){
		m_nSequenceID = nSequenceID;
		m_session = session;
		m_Method = method;
	}
	@Override
	public byte[] Serialize() {
		byte[] result = null;
		int nSession = 0;
		
		JSONObject jData = null;
		try {
			// m_session must hold at least 4 bytes. Its first four are read little-endian as the
			// JSON "session" number and also copied raw into the header at 0x18.
			ByteBuffer wrap = ByteBuffer.wrap(m_session);
			wrap.order(ByteOrder.LITTLE_ENDIAN);
			nSession = wrap.getInt(0);
			
			jData = new JSONObject();
			jData.put("method", m_Method);
			jData.put("params", null);
			jData.put("id", m_nSequenceID);
			jData.put("session", nSession);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			String strF6GetConfig = jData.toString();
			
			// Logs the full request, including the session number, under the tag "test".
			Log.d("test", strF6GetConfig);
			
			byte [] pData = null;
			pData = strF6GetConfig.getBytes("utf-8");
			
			int nDataLen = pData.length;
			// Header layout: 0xf6 at byte 0, the body length at 0x04 and again at 0x10, the
			// sequence id at 0x08, the session at 0x18, and the JSON from 0x20. For example, a
			// 60-byte JSON body gives a 92-byte packet.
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
