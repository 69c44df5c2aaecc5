/*
 * Forwards requests made with a login handle to the device: configuration reads and writes,
 * capability queries, talk-format queries, session setup and WLAN transmit calls. Most public
 * entry points run the same sequence. They check the arguments, cast the handle to CDevice and
 * reject a disconnected device, then either build a new helper object or push a protocol
 * operation. Failures record an error code on the CManager singleton and return false. Helpers are
 * chosen by an enum for the older interface and by exact configuration-name strings for the Ex
 * interface. The only instance state is the channel-name protocol version.
 */
package com.mm.android.avnetsdk.module.config;

import android.os.SystemClock;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AudioFormatRequest;
import com.mm.android.avnetsdk.protocolstack.AudioFormatResponse;
import com.mm.android.avnetsdk.protocolstack.SessionRequest;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.dvr.T2u;

import java.util.Locale;

public class CConfigFuncMdl extends CFuncMdl {
	/**
	 * 通道名协议版本
	 */
	private int m_ChnNameProtocolVer = 0; 
	
	/**
	 * Nothing in this class reads the field except this getter. It stays 0 until the setter is
	 * called.
	 */
	public int getChnNameProtolcolVer() {
		return m_ChnNameProtocolVer;
	}

	public void setChnNameProtolcolVer(int nVer) {
		m_ChnNameProtocolVer = nVer;
	}

	// 获取音频对讲格式
	public boolean AV_QueryTalkFormat(AV_HANDLE hLoginID, AV_IN_TalkFormat inParam, AV_OUT_TalkFormat outParam) {
		// Returns true only when the device operation succeeds. Any formats the device reports are
		// appended to outParam.lstAudioFormat.
		boolean result = false;

		// paras check
		if (hLoginID == null || inParam == null || outParam == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}

		AudioFormatRequest afReq = new AudioFormatRequest();
		COperate op = new COperate(OpType.REQ_SI_AUDIO_TALK_FORMAT);
		op.setSendPDU(afReq);
		op.setRecvPDU(new AudioFormatResponse());
		// Blocks for up to the configured nWaitTime. A negative return means the request failed or
		// timed out.
		int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
		if (nRet >= 0) {
			AudioFormatResponse afRep = (AudioFormatResponse) op.getRecvPDU();
			// Copies only the first m_audioFormatCount entries of the response array. The list is
			// appended to and never cleared, so reusing one outParam across calls gathers formats
			// from every call.
			for (int i = 0; i < afRep.m_audioFormatCount; i++) {
				outParam.lstAudioFormat.add(afRep.m_audioFormat[i]);
			}
		}
		// Any non-negative return counts as success, even when the device reports zero formats.
		if (nRet >= 0) {
			result = true;
		}

		return result;
	}

	
	// 建立会话连接,获取码流的连接参数
	public boolean SetupSession(CDevice device, int nChannelID, Afk_connect_param_t stuConnParam) {
		// Fills stuConnParam with the address, port, connection ID and owning device that a stream
		// connection needs. The values come either from a passive-session exchange or straight
		// from the device's login address.
		boolean result = false;
		if (device == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}

		// 连接被动处理并接收码流
		if (device.getDevInfo().protocol_version >= 6) {
			// Devices reporting protocol version 6 or higher are asked for a passive control
			// connection. The response fields are kept in sRep.mMap as strings.
			SessionRequest sReq = new SessionRequest();
			SessionResponse sRep = new SessionResponse();
			COperate op = new COperate(OpType.EXT_Dahua_Device_Network_ControlConnection_Passive);
			op.setSRPDU(sReq, sRep);
			int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
			// Only a return of exactly 0 is accepted here. Any other value returns false without
			// setting a last error.
			if (nRet == 0) {
				// A FaultCode other than "OK", including a missing key, returns false before any
				// field of stuConnParam is written.
				if (!"OK".equals(sRep.mMap.get("FaultCode")))
					return result;

				// The server IP is always the device's own IP. Only the port and connection ID
				// come from the response, and each is written only when its key is present.
				stuConnParam.strSevIp = device.getDevIp();
				String port = sRep.mMap.get("Port");
				if (port != null) {
					stuConnParam.nSevPort = Integer.parseInt(port);
				}
				
				// For ViVi devices the port is replaced with the local port that connectByVV maps.
				// For example, if connectByVV returns -1, the port from the response is kept.
				if(device.isViVi()){
					int bindPort = connectByVV(device.getDeviceCode(), stuConnParam.nSevPort);
					if(bindPort > 0){
						stuConnParam.nSevPort = bindPort;
					}
				}
				
				String connectId = sRep.mMap.get("ConnectionID");
				if (connectId != null) {
					stuConnParam.nConnectID = Integer.parseInt(connectId);
				}
				// Stores the device itself so later code working with stuConnParam can reach it.
				stuConnParam.userdata = device;
			} else {
				return result;
			}

		} else {
			// Older protocol path: no request is sent. The device's login IP and port are used,
			// and the channel number serves as the connection ID.
			stuConnParam.strSevIp = device.getDevIp();
			stuConnParam.nSevPort = device.getDevPort();
			stuConnParam.nConnectID = nChannelID;
			stuConnParam.userdata = device;
		}

		return result = true;
	}

	/**
	 * 配置设备配置接口
	 */
	public boolean AV_SetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
		// For NORMAL_CFG and SYS_CFG the null checks are skipped, so those types may be passed
		// with a null value.
		boolean result = false;
		// paras check
		if (!((inParam.type == E_ConfigType.NORMAL_CFG) || (inParam.type == E_ConfigType.SYS_CFG))) {
			if (hLoginID == null || inParam == null || inParam.type == null || inParam.value == null) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return result;
			}
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}
		// getConfigObj returns null for types it does not map. In that case the method returns
		// false without setting a last error.
		IConfig cfg = getConfigObj(inParam.type);
		if (null != cfg) {
			result = cfg.setConfig(device, inParam, outParam);
		}

		return result;
	}

	/**
	 * 获取配置信息接口
	 */
	public boolean AV_GetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
		// Unlike the set path, this checks the handle and type for every config type but does not
		// require a value.
		boolean result = false;
		// paras check
		if (hLoginID == null || inParam == null || inParam.type == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}
		IConfig cfg = getConfigObj(inParam.type);
		if (null != cfg) {
			result = cfg.getConfig(device, inParam, outParam);
		}

		return result;
	}

	/**
	 * Builds a new helper on every call, so helpers keep no state between requests. Five types are
	 * mapped; any other type yields null.
	 */
	private IConfig getConfigObj(E_ConfigType cfgType) {
		IConfig cfg = null;
		switch (cfgType) {
		case NORMAL_CFG: {
			cfg = new CNormalConfig();
		}
			break;
		case CHANNEL_NAME: {
			cfg = new CChannelNameConfig();
		}
			break;
		case MEDIA_CAPABILITY: {
			cfg = new CMediaAbility();
		}
			break;
		case SYS_CFG:
			cfg = new SysConfig();
			break;

		case MMS_CFG:
			cfg = new CSMSConfig();
			break;
		default:
			break;
		}
		return cfg;
	}

	/**
	 * 获取设备配置(new接口)
	 */
	public boolean AV_GetNewDeviceConfig(AV_HANDLE hLoginID, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		boolean result = false;

		// paras check
		if ((hLoginID == null) || (inParam == null) || (inParam.strCfgName == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}

		// Each call uses a fresh CNewConfig; this class keeps no CNewConfig between calls.
		CNewConfig cfg = new CNewConfig();
		result = cfg.getNewConfig(device, inParam, outParam);
		return result;
	}

	/**
	 * 设置设备配置(new接口)
	 */
	public boolean AV_SetNewDeviceConfig(AV_HANDLE hLoginID, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		// Besides the checks in the get variant, this also requires a non-null setBuffer.
		boolean result = false;

		// paras check
		if ((hLoginID == null) || (inParam == null) || (inParam.strCfgName == null) || (inParam.setBuffer == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}

		CNewConfig cfg = new CNewConfig();
		result = cfg.setNewConfig(device, inParam, outParam);
		return result;
	}
	
	/**
	 * 获取设备配置(ex接口)
	 */
	public boolean AV_GetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		// Dispatches on strCfgName by exact, case-sensitive string comparison. An unrecognised
		// name returns false without setting a last error.
		boolean result = false;

		// paras check
		if ((hLoginID == null) || (inParam == null) || (inParam.strCfgName == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}

		if ("Encode".equals(inParam.strCfgName)) {
			CEncodeConfig cfg = new CEncodeConfig();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("DDNS".equals(inParam.strCfgName)) {
			CDDNSConfig cfg = new CDDNSConfig();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("MotionDetect".equals(inParam.strCfgName)) {
			CMotionDetectConfig cfg = new CMotionDetectConfig();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("Record".equals(inParam.strCfgName)) {
			CRecordPlanConfig cfg = new CRecordPlanConfig();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("BlindDetect".equals(inParam.strCfgName)) {
			CBlindDetectConfig cfg = new CBlindDetectConfig();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("Alarm".equals(inParam.strCfgName)) {
			CAlarmConfig cfg = new CAlarmConfig();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("FlashLight".equals(inParam.strCfgName)) {
			// FlashLight goes through the older NewConfig form. The method is
			// "configManager.getConfig", and the name and channel are copied across.
			AV_IN_NewConfig f6InParam = new AV_IN_NewConfig();
			AV_OUT_NewConfig f6OutParam = new AV_OUT_NewConfig();
			f6InParam.strMethod = "configManager.getConfig";
			f6InParam.strCfgName = inParam.strCfgName;
			f6InParam.nChannelID = inParam.nChannelID;
			CF6Config cfg = new CF6Config();
			result = cfg.getF6Config(device, f6InParam, f6OutParam);
			// The fetched value is moved into retBuffer whether or not getF6Config succeeded.
			outParam.retBuffer = f6OutParam.value;
		} else if ("StorageFailure".equals(inParam.strCfgName)) {
			CStorageFailureConfig cfg = new CStorageFailureConfig();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("StorageNotExist".equals(inParam.strCfgName)) {
			CStorageNotExist cfg = new CStorageNotExist();
			result = cfg.getConfig(device, inParam, outParam);
		} else if ("StorageLowSpace".equals(inParam.strCfgName)) {
			CStorageLowSpace cfg = new CStorageLowSpace();
			result = cfg.getConfig(device, inParam, outParam);
		}

		return result;
	}
	
	/**
	 * 设置设备配置(ex接口)
	 */
	public boolean AV_SetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		
		// Dispatch mirrors the get variant, but some names also need setBuffer to be a specific
		// entity type.
		boolean result = false;
		// paras check
		if ((hLoginID == null) || (inParam == null) || (inParam.strCfgName == null) || (inParam.setBuffer == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}
		
		// Encode, FlashLight and the three storage names accept any setBuffer. DDNS, MotionDetect,
		// Record, BlindDetect and Alarm also require the matching entity class. For example,
		// "DDNS" with a Record buffer matches no branch and returns false.
		if ("Encode".equals(inParam.strCfgName)) {
			CEncodeConfig cfg = new CEncodeConfig();
			result = cfg.setConfig(device, inParam, outParam);
		} else if ("DDNS".equals(inParam.strCfgName) && inParam.setBuffer instanceof DDNS) {
			CDDNSConfig cfg = new CDDNSConfig();
			result = cfg.setConfig(device, inParam, outParam);
		} else if ("MotionDetect".equals(inParam.strCfgName) && inParam.setBuffer instanceof MotionDetect) {
			CMotionDetectConfig cfg = new CMotionDetectConfig();
			result = cfg.setConfig(device, inParam, outParam);
		} else if ("Record".equals(inParam.strCfgName) && inParam.setBuffer instanceof Record){
			CRecordPlanConfig cfg = new CRecordPlanConfig();
			result = cfg.setConfig(device, inParam, outParam);
		}else if ("BlindDetect".equals(inParam.strCfgName) && inParam.setBuffer instanceof BlindDetect){
			CBlindDetectConfig cfg = new CBlindDetectConfig();
			result = cfg.setConfig(device, inParam, outParam);
		}else if ("Alarm".equals(inParam.strCfgName) && inParam.setBuffer instanceof Alarm){
			CAlarmConfig cfg = new CAlarmConfig();
			result = cfg.setConfig(device, inParam, outParam);
		}else if ("FlashLight".equals(inParam.strCfgName)) {
			CF6Config cfg = new CF6Config();
			AV_IN_NewConfig f6InParam = new AV_IN_NewConfig();
			AV_OUT_NewConfig f6OutParam = new AV_OUT_NewConfig();
			// The value to write travels in f6InParam.value. The method string is the same as on
			// the get path. f6OutParam is discarded and outParam is left untouched.
			f6InParam.strMethod = "configManager.getConfig";
			f6InParam.strCfgName = inParam.strCfgName;
			f6InParam.nChannelID = inParam.nChannelID;
			f6InParam.value = inParam.setBuffer;
			result = cfg.setF6Config(device, f6InParam, f6OutParam);
		}else if ("StorageFailure".equals(inParam.strCfgName)) {
			CStorageFailureConfig cfg = new CStorageFailureConfig();
			result = cfg.setConfig(device, inParam, outParam);
		}else if ("StorageNotExist".equals(inParam.strCfgName)) {
			CStorageNotExist cfg = new CStorageNotExist();
			result = cfg.setConfig(device, inParam, outParam);
		}else if ("StorageLowSpace".equals(inParam.strCfgName)) {
			CStorageLowSpace cfg = new CStorageLowSpace();
			result = cfg.setConfig(device, inParam, outParam);
		}
		return result;
	}
	
	/**
	 * 获取能力集合
	 */
	public boolean AV_GetConfigCaps(AV_HANDLE hLoginID, AV_IN_ConfigCaps inParam, AV_OUT_ConfigCaps outParam) {
		// A non-null encodeArray is required. The capability work is delegated to
		// CEncodeConfig.getConfigCaps.
		boolean result = false;

		// paras check
		if ((hLoginID == null) || (inParam == null) || (inParam.encodeArray == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}

		CEncodeConfig cfg = new CEncodeConfig();
		result = cfg.getConfigCaps(device, inParam, outParam);
		return result;
	}
	
	/**
	 * 获取报警能力集合
	 */
	public boolean AV_GetAlarmCaps(AV_HANDLE hLoginID, AV_IN_AlarmCaps inParam, AV_OUT_AlarmCaps outParam) {
		// Only the handle and inParam are checked. Any further validation is left to
		// CAlarmCapsConfig.
		boolean result = false;

		// paras check
		if ((hLoginID == null) || (inParam == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}
		
		CAlarmCapsConfig cfg = new CAlarmCapsConfig();
		result = cfg.getAlarmCaps(device, inParam, outParam);
		return result;
	}

	// f6 入口函数
	public boolean AV_GetMethodNames(AV_HANDLE hLoginID, AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {

		// No configuration name is required here, unlike the other NewConfig entry points. The
		// request is passed to CF6Config.getMemberNames as given.
		boolean result = false;

		// paras check
		if ((hLoginID == null) || (inParam == null)) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}

		CF6Config cfg = new CF6Config();
		result = cfg.getMemberNames(device, inParam, outParam);
		return result;
	}

	
	/**
	 * Wlan配置接口
	 */
	public boolean AV_Transmit(AV_HANDLE hLoginID, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
		// Despite the WLAN-only dispatch, the entry point is generic: methodName picks the
		// operation and must be non-null.
		boolean result = false;

		// paras check
		if ((hLoginID == null) || (inParam == null) || inParam.methodName == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}

		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return result;
		}

		// Recognises three exact method names, each with a new CWLANConfig. Any other name returns
		// false without setting a last error.
		if (inParam.methodName.equals("WLAN_GET")) {
			CWLANConfig wlanConfig = new CWLANConfig();
			result = wlanConfig.getConfig(device, inParam, outParam);
		}else if (inParam.methodName.equals("WLAN_SET")) {
			CWLANConfig wlanConfig = new CWLANConfig();
			result = wlanConfig.setConfig(device, inParam, outParam);
		}else if(inParam.methodName.equals("WLAN_SEARCH")){
			CWLANConfig wlanConfig = new CWLANConfig();
			result = wlanConfig.search(device, inParam, outParam);
		}
		return result;
	}
	
	
	
	// ViVi功能中，通过T2u映射设备端口，返回本地端口
    private int connectByVV(String code, int port) {
    	// Upper-casing with Locale.US keeps the result independent of the default locale. Under a
    	// Turkish locale, for example, "i" would otherwise become a dotted capital I.
    	String sequence = code.toUpperCase(Locale.US);
        // T2u.Status must return 1 before any mapping is tried; otherwise -1 is returned.
        int iRet = T2u.Status();
        int localPort = -1;
        if (iRet != 1)
            return localPort;
        // The upper-cased code must be found by T2u.Query (result 1). Otherwise localPort stays -1
        // and is returned.
        iRet = T2u.Query(sequence);
        if (iRet == 1) {
        	// The port is narrowed to char, an unsigned 16-bit value, so inputs above 65535 wrap.
        	// For example, 70000 becomes 4464.
        	localPort = T2u.AddPort(sequence, (char) port, (char) 0);
            if (localPort > 0) {
            	// Polls the mapped port's status about once per second. nChecks starts at 1 and
            	// sleeps while it is at most 20, so it waits about 20 seconds before giving up. On
            	// timeout the port is deleted and -1 is returned, so callers keep the device's port.
            	int nChecks = 1;
                while (T2u.PortStatus((char) localPort) != 1) {
                    if (nChecks <= 20) {
                        nChecks++;
                        SystemClock.sleep(1000);
                    } else {
                    	T2u.DelPort((char) localPort);
                        return -1;
                    }
                }
            }
        }
        // Returns AddPort's result unchanged when it is not positive. The caller in SetupSession
        // only uses values greater than 0.
        return localPort;
    }
}
