/*
 * Builds a binary login packet with a 32-byte header starting 0xa0. The body is username, "&&",
 * password, a zero byte, then "Random:<m_strRandom>\r\n\r\n", all UTF-8. Username, password and
 * random must be set through the setters or fields before Serialize, since getBytes on a null
 * string throws. The OEM and cloud flags change only the username bytes and one header byte.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

public class LoginRequest implements IPDU{
	public static final String OEM_WATCHNET = "watchnet";
	
	public String m_strUsername;
	public String m_strPassword;
	public String m_strOEM = "none";
	public String m_strRandom;
	public boolean mBCloudLogin = false;
	
	@Override
	public byte[] Serialize() {
		byte[] pUsername = null;
		byte[] pPassword = null;
		try {
			pUsername = m_strUsername.getBytes("utf-8");
			pPassword = m_strPassword.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		int nUsernameLen = 0;
		int nPasswordLen =0;
		if(pUsername != null){
			nUsernameLen = pUsername.length;
		}
		if(pPassword != null){
			nPasswordLen = pPassword.length;
		}
		
		// For the watchnet OEM, 3 is added to each username byte, wrapping within a byte. Only the
		// first byte is changed when the name is longer than 8 bytes. For example, "abc" becomes
		// "def". The shifted array feeds both the body and the header copy.
		if(m_strOEM.equals(OEM_WATCHNET)){
			if(nUsernameLen > 8){
				pUsername[0] = (byte)(pUsername[0] + 3);
			}else{
				for (int i = 0; i < nUsernameLen; i++) {
					pUsername[i] = (byte) (pUsername[i] + 3);
				}
			}
			
		}
		
		// A null m_strRandom is formatted as the text "null".
		String strRandom = String.format("Random:%s\r\n\r\n", m_strRandom);
		byte [] pRandom = null;
		try {
			pRandom = strRandom.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		// The length is username + password + 2 for "&&" + the random line + 1 for the zero byte.
		// For example, "admin" (5), "123456" (6) and "Random:ab\r\n\r\n" (13) give 27, so the
		// packet is 59 bytes.
		int nExtPacketLen = nUsernameLen + nPasswordLen + 2 + pRandom.length + 1;
		byte[] byRet = new byte[32 + nExtPacketLen];
		byRet[0] = (byte)0xa0;
		byRet[3] = 0x60;
		
		//data len
		ExtByte.DWORD(byRet,0x4, nExtPacketLen);
		// These are fixed header values. Cloud login changes only byte 0x1b, from 0x00 to 0x06.
		byRet[0x18] = 0x04;
		byRet[0x19] = 0x01;
		byRet[0x1a] = 0x03;
		byRet[0x1b] = 0x00;
		if(mBCloudLogin){
			byRet[0x1b] = 0x06;
		}
		byRet[0x1e] = (byte)0xA1;
		byRet[0x1f] = (byte)0xAA;
		
		//UserName
		System.arraycopy(pUsername, 0, byRet, 0x20, nUsernameLen);
		byRet[0x20+nUsernameLen] = '&';
		byRet[0x20+nUsernameLen + 1] = '&';
		//PassWord
 		System.arraycopy(pPassword, 0, byRet, 0x20+nUsernameLen+2, nPasswordLen);
		byRet[0x20 + nUsernameLen + nPasswordLen + 2] = '\0';
 		//Random
 	    System.arraycopy(pRandom, 0, byRet, 0x20 + nUsernameLen + 2 + nPasswordLen+1, pRandom.length);
 	    
 		// short credentials are also copied into the header
 		if(nUsernameLen <= 8 && nPasswordLen <= 8){
 			//Username
 			if(pUsername != null){
 				// The header slots are 8 bytes each (0x08–0x0F and 0x10–0x17), so the ≤8 check
 				// keeps the copies inside them. Unused slot bytes stay zero.
 				System.arraycopy(pUsername, 0, byRet, 0x08, nUsernameLen);
 			}
 			
 			//Password
 			if(pPassword != null){
 				System.arraycopy(pPassword, 0, byRet, 0x10, nPasswordLen);
 			}
 		}
		
		return byRet;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}
	
	public void setUsername(String strUsername)
	{
		m_strUsername = strUsername;
	}
	
	public void setPassword(String strPassword)
	{
		m_strPassword = strPassword;
	}
	
	public void setRandom(String strRandom)
	{
		m_strRandom = strRandom;
	}

}
