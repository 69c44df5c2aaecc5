/*
 * Reads and writes a device's DDNS table. For each call it picks the F6 request/response path or
 * an older binary path, based on the protocol type ConfigUitl reports for the named config member.
 * The binary path fetches a normal config block and parses it as '::'-separated records of ten
 * '&&'-separated fields into a DDNS holding DDNSOption entries; the setter builds the same text
 * back. The F6 path sends a sequence-numbered request on the device session and waits up to the
 * network wait time for the matching reply. Failures return false, and most record an error code
 * in CManager.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.DDNSGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.DDNSSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * DDNS配置处理类
 */

public class CDDNSConfig{
	
	// 获取DDNS配置
	public boolean getConfig(CDevice device, AV_IN_NewConfigEx inParam,AV_OUT_NewConfigEx outParam) {		
		// Only the f6 type takes the F6 branch; every other type falls back to the binary format,
		// and a null type fails at once.
		Afk_dvrdevice_info.ProtocolType versionType = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", inParam.strCfgName);
		if(null == versionType) return false;
		switch(versionType){
		case f6:
			return this.getF6Config(device, inParam, outParam);
		default:
			return this.getBinaryConfig(device, inParam, outParam);
		}
	}
	
	// 设置DDNS配置
	public boolean setConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {	
		// Same dispatch as getConfig, but looked up under the set method name, so the protocol
		// chosen for writing may differ from the one chosen for reading.
		Afk_dvrdevice_info.ProtocolType versionType = ConfigUitl.getConfigMemberVersionType(device, "configManager.setConfig", inParam.strCfgName);
		if(null == versionType) return false;
        switch(versionType){
		case f6:
			return this.setF6Config(device, inParam, outParam);
		default:
			return this.setBinaryConfig(device, inParam, outParam);
		}
	}

	private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx inParam,AV_OUT_NewConfigEx outParam){
		AV_IN_Config ddnsInParam  = new AV_IN_Config();
		AV_OUT_Config ddnsOutParam = new AV_OUT_Config();
		ddnsInParam.type         = E_ConfigType.NORMAL_CFG;
		// The setter uses the same normal-config type code, so both methods read and write one
		// config block.
		ddnsInParam.nNormalCfgType = -116;
		boolean bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, ddnsInParam, ddnsOutParam);
		if (bRet) {
			// Example: the payload '1&&1&&P&&a.b&&80&&h&&u&&pw&&x&&10' yields one DDNSOption with
			// id 1, enabled, port 80 and keepAlive 10. Each record needs at least ten fields, and
			// id, port and keepAlive must parse as integers; otherwise the loop throws.
			String[] ddnsInfos = new String((byte[])ddnsOutParam.value).split("::");
			DDNS ddns = new DDNS();
			ddns.tables = new DDNSOption[ddnsInfos.length];
			for (int i = 0; i < ddnsInfos.length; i++) {
				DDNSOption ddnsOption = new DDNSOption();
				String[] ddnsInfo = ddnsInfos[i].split("&&");
				ddnsOption.id = Integer.valueOf(ddnsInfo[0]);
				// Only the text '0' disables an entry; any other value enables it.
				if ("0".equals(ddnsInfo[1])) {
					ddnsOption.enable = false;
				} else {
					ddnsOption.enable = true;
				}
				ddnsOption.protocol = ddnsInfo[2];
				ddnsOption.address = ddnsInfo[3];
				ddnsOption.port = Integer.valueOf(ddnsInfo[4]);
				ddnsOption.hostName = ddnsInfo[5];
				ddnsOption.userName = ddnsInfo[6];
				ddnsOption.password = ddnsInfo[7];
				ddnsOption.alias = ddnsInfo[8];
				ddnsOption.keepAlive = Integer.valueOf(ddnsInfo[9]);
				ddns.tables[i] = ddnsOption;
			}

			outParam.retBuffer = ddns;
			return true;
		} else {
			// Any false result from AV_GetDeviceConfig is recorded as a wait timeout, whatever its
			// cause.
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
	}
	
	private boolean setBinaryConfig(CDevice device, AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam){		
		AV_IN_Config ddnsInParam  = new AV_IN_Config();
		AV_OUT_Config ddnsOutParam = new AV_OUT_Config();
		ddnsInParam.type         = E_ConfigType.NORMAL_CFG;
		ddnsInParam.nNormalCfgType = -116;
		// setBuffer must hold a DDNS with a non-null tables array; an empty array produces an
		// empty payload.
		DDNS ddns = (DDNS)inParam.setBuffer;
		DDNSOption[] ddnsOptions = ddns.tables ;
		int len = ddnsOptions.length;
		StringBuffer setData = new StringBuffer();
		for (int i = 0; i < len; i++) {
			DDNSOption ddnsOption = ddnsOptions[i];
			setData.append(ddnsOption.id + "&&");
			if (ddnsOption.enable) {
				setData.append("1&&");
			} else {
				setData.append("0&&");
			}
			setData.append(ddnsOption.protocol + "&&");
			setData.append(ddnsOption.address + "&&");
			setData.append(ddnsOption.port + "&&");
			setData.append(ddnsOption.hostName + "&&");
			setData.append(ddnsOption.userName + "&&");
			setData.append(ddnsOption.password + "&&");
			setData.append(ddnsOption.alias + "&&");

			// 若是最后一组，不用再加分割符
			if (i < len - 1) {
				// Two entries give 'id&&...&&keepAlive::id&&...&&keepAlive', which is exactly what
				// getBinaryConfig splits apart.
				setData.append(ddnsOption.keepAlive + "::");
			} else {
				setData.append(ddnsOption.keepAlive);
			}
		}
		
		// getBytes and the reader's new String both use the platform default charset.
		byte[] setBuffer = setData.toString().getBytes();
		ddnsInParam.setBuffer = setBuffer;
		
		// Unlike the getter, this path sets no last error; the result of AV_SetDeviceConfig is
		// returned as is.
		return CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, ddnsInParam, ddnsOutParam);
	}
	
	// F6协议 获取DDNS配置	
	private boolean getF6Config(CDevice device, AV_IN_NewConfigEx inParam,AV_OUT_NewConfigEx outParam) {
		boolean bRet = false;
    	F6ConfigGetRequest F6Req = new F6ConfigGetRequest();
    	DDNSGetConfigResponse F6Rep = new DDNSGetConfigResponse();
		// The sequence ID ties the device's reply to this request; any non-zero result from
		// pushAsSequenceOperate is treated as a timeout.
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = inParam.strCfgName;
		F6Req.mChannelID = inParam.nChannelID ;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = device.getDevInfo().sessionId;
        
        int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,CManager.instance().getNetWorkParam().nWaitTime);
        if (nRet != 0) {
  			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
   		}else{
   			// Codes 1 to 4 map to specific SDK errors. Any other code, including 0, becomes
   			// AV_Error_Unknow, because this getter treats a false bOK as failure whatever the
   			// code.
   			if(!F6Rep.bOK) {
   				switch (F6Rep.nRetCode) {
         		case 1:
         			CManager.instance().setLastError(AVNetSDK.AV_Error);
           			break;
       			case 2:
       				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
       				break;
       			case 3:
       				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
           			break;
       			case 4:
       				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
  			    	break;
        		default:
        			CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
         			break;
     			}
           	} else {
           		// The response's value is handed back in retBuffer, the same slot the binary path
           		// fills with its DDNS.
           		outParam.retBuffer = F6Rep.value;
           		bRet = true;
           	}  
   	    }
		return  bRet ;
	}
	
	// F6协议 设置DDNS配置	
	public boolean setF6Config(CDevice device, AV_IN_NewConfigEx inParam,AV_OUT_NewConfigEx outParam) {		

		// The DDNS in setBuffer is passed to DDNSSetConfigRequest, which builds the request body
		// from it.
		F6ConfigSetRequest F6Req = new DDNSSetConfigRequest((DDNS)inParam.setBuffer);
		F6CommonResponse F6Rep = new F6CommonResponse();
		boolean bRet = false;
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = inParam.strCfgName;
		F6Req.mChannelID = inParam.nChannelID ;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = device.getDevInfo().sessionId;
        
        int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,CManager.instance().getNetWorkParam().nWaitTime);
        if (nRet != 0) {
  			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
   		}else{
           	// Unlike the getter, a return code of 0 also counts as success even when bOK is false.
           	if(F6Rep.bOK) {
          		bRet = true;
          	} else {
      			switch (F6Rep.nRetCode) {
        		case 0: 
        			bRet = true;
                    break;
        		case 1:
         			CManager.instance().setLastError(AVNetSDK.AV_Error);
           			break;
       			case 2:
       				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
       				break;
       			case 3:
       				CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
           			break;
       			case 4:
       				CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
  			    	break;
        		default:
        			CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
         			break;
     			}
   			}    
   	    }
   		return bRet;
	}
}
