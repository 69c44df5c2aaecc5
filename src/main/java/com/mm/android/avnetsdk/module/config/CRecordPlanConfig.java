/*
 * Reads and writes a device's record-plan schedule, picking one of three wire formats for each
 * device. getConfig and setConfig ask ConfigUitl which protocol the device uses for this config
 * name, then hand off to a binary, F5 or F6 helper, with unlisted types going to binary. On
 * failure the helpers mostly return false and store an error code on the CManager singleton for
 * the caller to read. Results come back through out.retBuffer, and the set paths cast in.setBuffer
 * to a Record whose tables[0].stuTimeSect the binary path reads as a 7 by 6 grid of TimeSection
 * entries.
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
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.RecordGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.RecordSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;
import com.mm.android.avnetsdk.protocolstack.json.RP_GetRecordPlanResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.RP_SetRecordPlanRequestF5;
import com.mm.android.avnetsdk.protocolstack.json.TimeSctionMangerParaser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CRecordPlanConfig {
	public CRecordPlanConfig() {
	}
	
	/**
	 * Returns false at once when ConfigUitl resolves no protocol type for in.strCfgName; otherwise
	 * it returns whatever the chosen helper returns.
	 */
	public boolean getConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getConfigMemberVersionType(selDevice, "configManager.getConfig", in.strCfgName);
		if (type == null) {
			return false;
		}
		
		boolean result = true;
		switch (type) {
			case binary:
				result = getBinaryConfig(selDevice, in, out);
				break;
			case f5:
				result = getF5Config(selDevice, in, out);
				break;
			case f6:
				result = getF6Config(selDevice, in, out);
				break;
			default:
				result = getBinaryConfig(selDevice, in, out);
				break;
		}
		return result;
	}
	
	/**
	 * Same dispatch as getConfig, but the protocol lookup uses the "configManager.setConfig" key,
	 * so a device can resolve a different format for writes than for reads.
	 */
	public boolean setConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		Afk_dvrdevice_info.ProtocolType type = ConfigUitl.getConfigMemberVersionType(selDevice, "configManager.setConfig", in.strCfgName);
		if (type == null) {
			return false;
		}
		
		boolean result = true;
		switch (type) {
			case binary:
				result = setBinaryConfig(selDevice, in, out);
				break;
			case f5:
				result = setF5Config(selDevice, in, out);
				break;
			case f6:
				result = setF6Config(selDevice, in, out);
				break;
			default:
				result = setBinaryConfig(selDevice, in, out);
				break;
		}
		return result;
	}
	/**
	 * Sends one F6 get request for in.nChannelID and blocks up to the configured wait time for the
	 * reply.
	 */
	private boolean getF6Config(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		boolean bRet = false;
		F6ConfigGetRequest F6Req = new F6ConfigGetRequest();
		RecordGetConfigResponse F6Rep = new RecordGetConfigResponse();
		
		// The same ID goes into the request and is passed to pushAsSequenceOperate, so a fresh one
		// is needed for each call.
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = in.strCfgName;
		F6Req.mChannelID = in.nChannelID;
		F6Req.mChannelID = in.nChannelID;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = selDevice.getDevInfo().sessionId;
		
		int nRet = selDevice.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);


		// Any non-zero result from pushAsSequenceOperate is recorded as a wait timeout.
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else if (!F6Rep.bOK) {
			// Return codes 1 to 4 map to specific SDK errors; any other code, including 0 when bOK
			// is false, becomes AV_Error_Unknow.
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
			}
		} else if(F6Rep.bRetResult){
				out.retBuffer = F6Rep.value;
				bRet = true;
		}		
		
		return bRet;
	}

	/**
	 * in.setBuffer is cast to Record without a check, so any other type throws ClassCastException
	 * here.
	 */
	public boolean setF6Config(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		boolean bRet = false;
		F6ConfigSetRequest F6Req = new RecordSetConfigRequest((Record)in.setBuffer);
		F6CommonResponse F6Rep = new F6CommonResponse();	
		
		int nSequenceID = SequenceHelper.getNextID();
		F6Req.mMethodName = in.strCfgName;
		F6Req.mChannelID = in.nChannelID;
		F6Req.m_nSequenceID = nSequenceID;
		F6Req.m_session = selDevice.getDevInfo().sessionId;
		
		int nRet = selDevice.pushAsSequenceOperate(F6Req, F6Rep, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
		
		// A non-zero push result is recorded as AV_Illegal_Param.
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		}  else if (F6Rep.bOK) {
			bRet = true;
		} else {
			// When bOK is false, return code 0 still counts as success; codes 1 to 4 map to
			// specific errors and anything else to AV_Error_Unknow.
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
			}
		}
		
		return bRet;
	}
	/**
	 * Reads the channel's worksheet through the generic config module and rebuilds it as a Record
	 * with a single table.
	 */
	private boolean getBinaryConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		boolean bRet = false;
		AV_IN_Config tInParam = new AV_IN_Config();
		AV_OUT_Config tOutParam = new AV_OUT_Config();

		tInParam.type = E_ConfigType.SYS_CFG;
		tInParam.nNormalCfgType = 0x7d;
		tInParam.nNormalCfgSubType =  1;
		// The zero-based channel goes out one-based in a byte, so channel 0 is sent as 1 and
		// channel -1 as 0; values above 126 wrap, e.g. channel 127 becomes (byte)128 = -128.
		tInParam.nExpandData = (byte)(in.nChannelID+1);
		
		bRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(selDevice, tInParam, tOutParam);
		if (bRet) {
			Record record = new Record();
			record.tables = new RecordOption[1];
			RecordOption recordOption = new RecordOption();
			TimeSection[][] timeSections = new TimeSection[7][6];
			// tOutParam.value must be a byte[]; the natively parsed worksheet is converted into
			// the TimeSection grid that replaces the array allocated above.
			CONFIG_WORKSHEET bTimeSection = NativeProtocolHelper.getWorkSheet((byte[])tOutParam.value);
			timeSections = TimeSctionMangerParaser.binaryToTimeSection(bTimeSection);
			// The loop bounds assume the converted grid has at least 7 rows of 6;
			// serializeRecordTypeToBinary runs on all 42 sections before the grid is stored.
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 6; j++) {
					timeSections[i][j].serializeRecordTypeToBinary();
				}
			}
			recordOption.stuTimeSect = timeSections;
			record.tables[0] = recordOption;
			out.retBuffer = record;
		} else {
			// Any failure of AV_GetDeviceConfig is reported as a wait timeout.
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		}
		return bRet;
	}
	
	/**
	 * Read-modify-write: fetches the worksheet bytes, writes the caller's time sections into that
	 * buffer, then sends the whole buffer back.
	 */
	private boolean setBinaryConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		boolean bRet = false;
		
		AV_IN_Config getInParam = new AV_IN_Config();
		AV_OUT_Config getOutParam = new AV_OUT_Config();

		getInParam.type = E_ConfigType.SYS_CFG;
		getInParam.nNormalCfgType = 0x7d;
		getInParam.nNormalCfgSubType =  1;
		getInParam.nExpandData = (byte)(in.nChannelID+1);
		// read the current worksheet first so only the time sections get replaced
		boolean bGetRet = CManager.instance().getConfigMdl().AV_GetDeviceConfig(selDevice, getInParam, getOutParam);
		if (bGetRet) {
			// This array is both patched by setWorkSheet and passed as setBuffer, so setWorkSheet
			// must run before AV_SetDeviceConfig.
			byte[] workSheetData = (byte[])(getOutParam.value);
			
			AV_IN_Config tInParam = new AV_IN_Config();
			AV_OUT_Config tOutParam = new AV_OUT_Config();

			tInParam.type = E_ConfigType.SYS_CFG;
			tInParam.nNormalCfgType = 0x7d;
			tInParam.nNormalCfgSubType =  1;
			tInParam.nExpandData = (byte)(in.nChannelID+1);
			
			tInParam.setBuffer = workSheetData;
			
			CONFIG_WORKSHEET config_WORKSHEET = new CONFIG_WORKSHEET();
			
			// deserializeRecordTypeToBinary runs on the caller's own TimeSection objects, not on
			// copies, before they are converted.
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 6; j++) {
					((Record)in.setBuffer).tables[0].stuTimeSect[i][j].deserializeRecordTypeToBinary();
				}
			}
			
			config_WORKSHEET = TimeSctionMangerParaser.timeSectionToBinary((((Record)in.setBuffer).tables[0].stuTimeSect),0);
			
			// Sections are flattened day-major into 42 slots: day i, section j lands at index
			// i*6+j, so day 2, section 3 goes to slot 15.
			TIMESECTION[] time = new TIMESECTION[42];
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 6; j++) {
					time[i*6+j] = config_WORKSHEET.tsSchedule[i].timesection[j];
				}
			}
			
			NativeProtocolHelper.setWorkSheet(workSheetData, config_WORKSHEET, time);
			
			// The write happens only after a successful read, and its result is returned
			// unchanged.
			bRet = CManager.instance().getConfigMdl().AV_SetDeviceConfig(selDevice, tInParam, tOutParam);
		} else {
			// A failed read is reported as a wait timeout, and nothing is written.
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		}
		return bRet;
	}
	
	/**
	 * Channel -1 means every channel: one request per channel from 0 to channelcount-1, each
	 * reply's table stored at that channel's index.
	 */
	private boolean getF5Config(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		boolean bRet = false;
		// The same request and response objects are reused for every channel, and the request
		// fields are overwritten each round.
		NewConfigGetRequest newCfgReq = new NewConfigGetRequest();
		RP_GetRecordPlanResponseF5 newCfgRep = new RP_GetRecordPlanResponseF5();
		
		if (in.nChannelID == -1) {
			int nChannelCount = selDevice.getDevInfo().channelcount;
			Record record = new Record();
			record.tables = new RecordOption[nChannelCount];
			// Any failing channel aborts the whole read and discards the tables already gathered;
			// with channelcount 0 the loop is skipped and an empty Record is returned as success.
			for (int i = 0; i < nChannelCount; i++) {
				
				int nSequenceID = com.mm.android.avnetsdk.utilty.SequenceHelper.getNextID();
				newCfgReq.m_cfgName = in.strCfgName;
				newCfgReq.m_nChannel = i;
				newCfgReq.m_nSequence = nSequenceID;
				
				int nRet = selDevice.pushAsSequenceOperate(newCfgReq, newCfgRep, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
				
				if (nRet != 0) {
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return bRet;
				} else if (newCfgRep.mRetCode != 0) {
					switch (newCfgRep.mRetCode) {
				 		case 1:
				 			CManager.instance().setLastError(AVNetSDK.AV_Error);
				 			return bRet;
				 		case 2:
				 			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				 			return bRet;
				 		case 3:
				 			CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
				 			return bRet;
				 		case 4:
				 			CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
				 			return bRet;
				 		default:
				 			CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
				 			return bRet;
				 	}
				}
				
				// Each reply carries its table at index 0, so channel 2's reply fills
				// record.tables[2].
				record.tables[i] = newCfgRep.record.tables[0];
			}
			out.retBuffer = record;
			bRet = true;
		} else {
			int nSequenceID = com.mm.android.avnetsdk.utilty.SequenceHelper.getNextID();
			newCfgReq.m_cfgName = in.strCfgName;
			newCfgReq.m_nChannel = in.nChannelID;
			newCfgReq.m_nSequence = nSequenceID;
			
			int nRet = selDevice.pushAsSequenceOperate(newCfgReq, newCfgRep, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
			
			if (nRet != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				return bRet;
			} else if (newCfgRep.mRetCode != 0) {
				switch (newCfgRep.mRetCode) {
			 		case 1:
			 			CManager.instance().setLastError(AVNetSDK.AV_Error);
			 			return bRet;
			 		case 2:
			 			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			 			return bRet;
			 		case 3:
			 			CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
			 			return bRet;
			 		case 4:
			 			CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
			 			return bRet;
			 		default:
			 			CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
			 			return bRet;
			 	}
			}
			
			// For a single channel the reply's Record is returned as it is.
			out.retBuffer = newCfgRep.record;
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Only a specific channel is written: with nChannelID -1 no request is sent, and the method
	 * returns false without setting an error.
	 */
	private boolean setF5Config(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		boolean bRet = false;
		Record record = (Record)in.setBuffer;
		RP_SetRecordPlanRequestF5 newCfgSetReq = new RP_SetRecordPlanRequestF5(record);
		F5CommonResponse newCfgSetRep = new F5CommonResponse();
		
		if (in.nChannelID != -1) {
			int nSequenceID = com.mm.android.avnetsdk.utilty.SequenceHelper.getNextID();
			newCfgSetReq.m_strCfgName = in.strCfgName;
			newCfgSetReq.m_nChannel = in.nChannelID;
			newCfgSetReq.m_nSequence = nSequenceID;
					
			int nRet = selDevice.pushAsSequenceOperate(newCfgSetReq, newCfgSetRep, nSequenceID, CManager.instance().getNetWorkParam().nWaitTime);
					
			// A non-zero push result is recorded as AV_Illegal_Param.
			if (nRet != 0) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			} else if (!newCfgSetRep.bOK) {
				// Codes 1 to 4 map to specific errors; any other code when bOK is false becomes
				// AV_Error_Unknow.
				switch (newCfgSetRep.nRetCode) {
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
			 	}
			} else {
				bRet = true;
			}
		}

		return bRet;
	}
	
}
