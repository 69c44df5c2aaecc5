/*
 * Builds the F6 request that asks the device for the member names of one configuration. The JSON
 * method is fixed to "configManager.getMemberNames", and the configuration name goes in
 * params.name. The id and the session number come from the sequence id and from m_session read
 * little-endian. The packet uses the same 32-byte header-plus-JSON layout as the other F6
 * requests.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class F6GetMemberNamesRequest implements IPDU{
	public int m_nSequenceID;
	public byte[] m_session;
	public String mMethodName;
	public F6GetMemberNamesRequest(){};
	
	/**
	 * The name argument is what ends up in mMethodName, and Serialize sends it as params.name.
	 */
	public F6GetMemberNamesRequest(String name, String methodName,int nSequenceID,byte[] session){
		mMethodName = name;
		m_nSequenceID = nSequenceID;
		m_session = session;
	}
	@Override
	public byte[] Serialize() {
		byte[] result = null;
		int nSession = 0;
		
		JSONObject jData = null;
		try {
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("name", mMethodName);
			
			// m_session needs at least 4 bytes, both for this read and for the raw copy to 0x18
			// below.
			ByteBuffer wrap = ByteBuffer.wrap(m_session);
			wrap.order(ByteOrder.LITTLE_ENDIAN);
			nSession = wrap.getInt(0);
			
			jData = new JSONObject();
			jData.put("method", "configManager.getMemberNames");
			jData.put("params", jsonParams);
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
			// For example, a 70-byte JSON body yields a 102-byte packet, with 70 written at both
			// 0x04 and 0x10.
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
