/*
 * Carries generic F6 config traffic for a device: setting the FlashLight config, reading a named
 * config and listing member names. Each call stamps a request with the config name, a fresh
 * sequence ID and the device session, pushes it through the device, and waits up to the network
 * wait time. It then turns the response's bOK flag and return code into a boolean result and an
 * SDK last error. FlashLight is the only name with a typed request and response here; other names
 * are read through the common response.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.F6GetMemberNamesRequest;
import com.mm.android.avnetsdk.protocolstack.F6GetMemberNamesResponse;
import com.mm.android.avnetsdk.protocolstack.FlashLightGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.FlashLightSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.FlashLight;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * F6配置处理类
 */
public class CF6Config {

	public boolean setF6Config(CDevice device, AV_IN_NewConfig inParam,AV_OUT_NewConfig outParam) {	
		
		boolean bRet = false;
		// Only a FlashLight name, matched without regard to case, paired with a FlashLight value
		// is sent. Anything else sets AV_Illegal_Param and returns false without contacting the
		// device.
		if (0 == inParam.strCfgName.compareToIgnoreCase("FlashLight") && inParam.value instanceof FlashLight) {
			F6ConfigSetRequest F6Req = new FlashLightSetConfigRequest((FlashLight)inParam.value);
			F6CommonResponse F6Rep = new F6CommonResponse();
			int nSequenceID = SequenceHelper.getNextID();
			F6Req.mMethodName = inParam.strCfgName;
			F6Req.mChannelID = inParam.nChannelID ;
			F6Req.m_nSequenceID = nSequenceID;
			F6Req.m_session = device.getDevInfo().sessionId;
	        
	        // A non-zero push result is recorded as AV_Illegal_Param in this method.
	        int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,CManager.instance().getNetWorkParam().nWaitTime);
	        if (nRet != 0) {
	   			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	    		}else{
	            	if(F6Rep.bOK) {
	           		bRet = true;
	           	} else {
	       			switch (F6Rep.nRetCode) {
	         		// Code 0 counts as success even when bOK is false; codes 1 to 4 map to
	         		// specific errors, and the rest to AV_Error_Unknow.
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
		} else {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}
		return bRet;	
	}
	
	public boolean getF6Config(CDevice device, AV_IN_NewConfig inParam,AV_OUT_NewConfig outParam) {
		boolean bRet = false;
    	F6ConfigGetRequest F6Req = new F6ConfigGetRequest();
    	F6CommonResponse F6Rep = new F6CommonResponse();
    	String methodName = inParam.strCfgName;
    	// The response object decides how the reply is parsed. Only the exact-case name FlashLight
    	// gets the typed response; every other name, including 'ANY', uses the common response.
    	if ("FlashLight".equals(methodName)) {
			F6Rep = new FlashLightGetConfigResponse();
		} else if ("ANY".equals(methodName)) {
			F6Rep = new F6CommonResponse();
		}
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = inParam.strCfgName;
		F6Req.mChannelID = inParam.nChannelID ;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = device.getDevInfo().sessionId;
        
        int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,CManager.instance().getNetWorkParam().nWaitTime);
        if (nRet != 0) {
  			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
   		}else{
   			// For 'ANY', a completed round trip counts as success regardless of bOK, and
   			// outParam.value is left untouched.
   			if("ANY".equals(F6Req.mMethodName)){
           		bRet = true;
           	}else if(!F6Rep.bOK) {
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
           		// Whatever value the chosen response class stored is passed back unchanged.
           		outParam.value = F6Rep.value ;
           		bRet = true;
           	}  
   	    }
		return  bRet ;
	}
	
	/**
	 * Always returns false, without contacting the device and without setting a last error.
	 */
	public boolean delConfig(CDevice device, AV_IN_NewConfig inParam,AV_OUT_NewConfig outParam) {
		return false;	
	}

	public boolean getMemberNames(CDevice device, AV_IN_NewConfig inParam,AV_OUT_NewConfig outParam) {
		boolean bRet = false;
    	F6GetMemberNamesRequest F6Req = new F6GetMemberNamesRequest();
    	F6GetMemberNamesResponse F6Rep = new F6GetMemberNamesResponse();
		int nSequenceID = SequenceHelper.getNextID();
		// No channel ID is set on this request, unlike the get and set requests.
		F6Req.mMethodName = inParam.strCfgName;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = device.getDevInfo().sessionId;
        
        int nRet = device.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID,CManager.instance().getNetWorkParam().nWaitTime);
        if (nRet != 0) {
  			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
   		}else{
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
           		// On success the response's value is returned in outParam.value; on failure
           		// outParam is left unchanged.
           		outParam.value = F6Rep.value ;
           		bRet = true;
           	}  
   	    }
		return  bRet ;
	}

}
