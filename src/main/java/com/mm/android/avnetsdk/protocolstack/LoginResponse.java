/*
 * Parses a device's login reply into a result code, a success flag and an Afk_dvrdevice_info
 * record, plus optional key values taken from text after a 32-byte header. Deserialize does all
 * the work. It reads fixed header bytes and maps the device-type byte to a numeric type and a type
 * name. It then fills the device record, asking DvrCap for alarm counts and abilities by that
 * numeric type, and scans the trailing text for key lines. The getters and the public mRealmStr
 * and mRandomStr fields only expose what Deserialize stored, so read them after it runs.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.param.DvrCap;

import java.io.UnsupportedEncodingException;

public class LoginResponse implements IPDU {

	/**
	 * Copied from header byte 9, but forced to 11 when the device-type byte is 12.
	 */
	private int m_resultCode;
    /**
     * A nonzero status byte paired with this result code still leaves the login marked successful.
     */
    private static final int MD5ERRORCODE = 13;
    private int m_card_Query_Info;
    private int m_multiPlayEnable;
    private int m_isQuickConfig;

    /**
     * Starts true and is cleared only by Deserialize or setLoginSuccess, so a fresh instance
     * reports success before any reply is parsed.
     */
    private boolean m_bLoginSuccess = true;

    private Afk_dvrdevice_info m_stuDevInfo = new Afk_dvrdevice_info();
    
    public String mRealmStr;
    public String mRandomStr;

    public boolean isLoginSuccess() {
        return m_bLoginSuccess;
    }

    public void setLoginSuccess(boolean mIsLoginSuccess) {
        this.m_bLoginSuccess = mIsLoginSuccess;
    }

    public Afk_dvrdevice_info getM_stuDevInfo() {
        return m_stuDevInfo;
    }

    public int getM_resultCode() {
        return m_resultCode;
    }

    public int getM_card_Query_Info() {
        return m_card_Query_Info;
    }

    public int getM_multiPlayEnable() {
        return m_multiPlayEnable;
    }

    public int getM_isQuickConfig() {
        return m_isQuickConfig;
    }

    @Override
    public byte[] Serialize() {
        return null;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {

        // Byte 9 holds the result code and byte 8 the status: status 1 with code 13 keeps success
        // true, while status 1 with code 5 sets it false.
        m_resultCode = serialize[9];
        if (serialize[8] != 0 && m_resultCode != MD5ERRORCODE) {
            m_bLoginSuccess = false;
        }

        // Numeric type passed to DvrCap and stored in the record; several wire values share one,
        // e.g. 51, 55 and 60 all give 20.
        int nType = 0;
        switch (serialize[12]) {			 //设备类型
            case 0:
                nType = 10;
                m_stuDevInfo.szDevType = "DHDVR_HB";
                break;
            case 1:
                nType = 9;
                m_stuDevInfo.szDevType = "DHDVR_GB";
                break;
            case 2:
                nType = 8;
                m_stuDevInfo.szDevType = "DHDVR_LB";
                break;
            case 3:
                nType = 2;
                m_stuDevInfo.szDevType = "DHDVR_NONREALTIME";
                break;
            case 4:
                nType = 15;
                m_stuDevInfo.szDevType = "DHDVR_ATM";
                break;
            case 5:
                nType = 23;
                m_stuDevInfo.szDevType = "DHNVS_NVS_S";
                break;
            case 6:
                nType = 24;
                m_stuDevInfo.szDevType = "DHNVS_NVS_E";
                break;
            case 7:
                nType = 16;
                m_stuDevInfo.szDevType = "DHDVR_NB";
                break;
            case 8:
                nType = 17;
                m_stuDevInfo.szDevType = "DHDVR_LN";
                break;
            case 9:
                nType = 18;
                m_stuDevInfo.szDevType = "DHDVR_BAV";
                break;
            case 10:
                nType = 21;
                m_stuDevInfo.szDevType = "DHDVR_NVS_B";
                break;
            case 11:
                nType = 22;
                m_stuDevInfo.szDevType = "DHNVS_NVS_H";
                break;
            case 50:
                nType = 19;
                m_stuDevInfo.szDevType = "DHSDIP";
                break;
            case 51:
                nType = 20;
                m_stuDevInfo.szDevType = "DHIPC";
                break;
            case 55:
                nType = 20;
                m_stuDevInfo.szDevType = "DH_IPC_400";
                break;
            case 60:
                nType = 20;
                m_stuDevInfo.szDevType = "DH_IPC_A6";
                break;
            // Fails the login with result code 11 and returns before any other field is filled, so
            // the record holds only the type name.
            case 12:
                m_stuDevInfo.szDevType = "DH_NVD_SERIAL";
                m_resultCode = 11;
                m_bLoginSuccess = false;
    			return false;
            case 61:
                nType = 27;
                m_stuDevInfo.szDevType = "DH_DVR_N5";
                break;
            case 62:
                nType = 28;
                m_stuDevInfo.szDevType = "DH_DVR_MIX_DVR";
                break;
            case 63:
            	// Byte 13 splits this device type: 1 gives type 30, any other value gives 29.
            	if(serialize[13]==1){				
	                nType = 30;
	                m_stuDevInfo.szDevType = "DH_SVR_BS";
            	}else{
            		nType = 29;
            		m_stuDevInfo.szDevType = "DH_SVR_SERIAL";
            	}
                break;
            case 65:
                nType = 31;
                m_stuDevInfo.szDevType = "DH_NVR_SERIAL";
                break;
            case 66:
                nType = 32;
                m_stuDevInfo.szDevType = "DH_DVR_N51";
                break;
            case 67:
                nType = 33;
                m_stuDevInfo.szDevType = "DH_ITSE_SERIAL";
                break;
            case 68:
                nType = 34;
                m_stuDevInfo.szDevType = "DH_ITC_SERIAL";
                break;
            case 70:
                nType = 35;
                m_stuDevInfo.szDevType = "DH_ITC_HWS";
                break;
            // (byte) 255 is -1, which is how the signed byte serialize[12] reads 0xFF.
            case (byte) 255:
                // device type name is carried in the extension data
                nType = 25;
                // The name length is byte 4 read unsigned, clamped to the bytes after offset 32;
                // e.g. 200 in a 100-byte packet becomes 68, and a packet shorter than 32 bytes
                // clamps it to 0.
                int nameLen = serialize[4] & 0xFF;
                nameLen = Math.max(0, Math.min(nameLen, serialize.length - 32));
                m_stuDevInfo.szDevType = new String(serialize, 32, nameLen);
                break;
            // Unlisted values still leave the login successful and use numeric type 25, the same
            // as the 255 case.
            default:
                nType = 25;
                m_stuDevInfo.szDevType = "Unknown device type.";
                break;
        }

        Log.d("aa", "deviceType: " + m_stuDevInfo.szDevType);
        // High nibble of byte 3; the shift keeps the sign of the byte, so 0x90 yields -7 rather
        // than 9.
        m_stuDevInfo.protocol_version = serialize[3] >> 4;

        // The four session bytes at offsets 16 to 19 go into a new array, so the record does not
        // share the packet buffer.
        byte[] sessionByte = new byte[4];
        System.arraycopy(serialize, 16, sessionByte, 0, 4);
        m_stuDevInfo.sessionId = sessionByte;

        m_stuDevInfo.type = nType;
        // Byte 2 is the high byte and byte 10 the low byte; e.g. 0x01 and 0x04 give 260 channels.
        m_stuDevInfo.channelcount = ((serialize[2] & 0xFF) << 8) + (serialize[10] & 0xFF);
        m_stuDevInfo.ispreview = serialize[1] != 0;
        // A zero in byte 28 marks PAL.
        m_stuDevInfo.ispal = serialize[28] == 0;
        m_stuDevInfo.version = 0;
        m_stuDevInfo.enctype = serialize[11];
        m_stuDevInfo.alarminputcount = DvrCap.alarminputCount(nType,serialize);
        m_stuDevInfo.alarmoutputcount = DvrCap.alarmoutputCount(nType,serialize);
        m_stuDevInfo.istrans = DvrCap.transability(nType);
        m_stuDevInfo.istalk = DvrCap.talkability(nType);
        // Bit 3 of byte 31 becomes a 0 or 1 flag.
        m_card_Query_Info = ((serialize[31]) & 0x08) != 0 ? 1 : 0;
        // The same raw byte that ispreview tests for nonzero.
        m_multiPlayEnable = serialize[1];
        m_isQuickConfig = serialize[20];			
        m_stuDevInfo.IsQuickConfig = m_isQuickConfig;
		m_stuDevInfo.AnalogChnNum = (serialize[29]);	//模拟通道数目
		String strAuthorization = null;
		try {
			// Everything after the 32-byte header is read as UTF-8 text of CRLF-ended "Key:value"
			// lines.
			strAuthorization = new String(serialize, 32, serialize.length - 32, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Each key is found by its last occurrence, and its value runs, untrimmed, to the next
		// CRLF; e.g. "Realm:abc\r\n" yields "abc". Keys absent from the text leave their fields as
		// they were.
		if ((strAuthorization != null) && (!strAuthorization.trim().equals(""))) {
		    String authorization = "Authorization:";
		    if (strAuthorization.contains(authorization)){
		        int start = strAuthorization.lastIndexOf(authorization) + authorization.length();
		        int end = strAuthorization.indexOf("\r\n", start);
		        authorization = strAuthorization.substring(start, end);
		        m_stuDevInfo.strBackRandom = authorization;
		    }
		    
		    String mac = "Mac:";
            if (strAuthorization.contains(mac)){
                int start = strAuthorization.lastIndexOf(mac) + mac.length();
                int end = strAuthorization.indexOf("\r\n", start);
                mac = strAuthorization.substring(start, end);
                m_stuDevInfo.strMac = mac;
            }
            
            String realm = "Realm:";
            if (strAuthorization.contains(realm)){
                int start = strAuthorization.lastIndexOf(realm) + realm.length();
                int end = strAuthorization.indexOf("\r\n", start);
                // Realm and random go to public fields of this response, not into the device
                // record.
                mRealmStr = strAuthorization.substring(start, end);
                
            }
            String random = "Random:";
            if (strAuthorization.contains(random)){
                int start = strAuthorization.lastIndexOf(random) + random.length();
                int end = strAuthorization.indexOf("\r\n", start);
                mRandomStr = strAuthorization.substring(start, end);            
            }
		}

        // False only after a failing status byte; the type-12 case already returned false.
        return m_bLoginSuccess;
    }
}
