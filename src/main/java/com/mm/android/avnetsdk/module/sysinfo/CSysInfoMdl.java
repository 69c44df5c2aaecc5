/*
 * Fetches system information from a logged-in device in two ways. getSystemInfo uses the request's
 * nType to pick three things: an operation type, an empty response PDU, and a processor that
 * copies the parsed reply into the caller's output. It pushes the request, waits up to the
 * configured network wait time, and then runs that processor. AV_GetSystemInfo instead sends a
 * named method request and copies the reply's value straight into the output. On a bad argument, a
 * disconnected device or a failed push, both return false and record an error code in CManager.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.F6CommonRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ListMethodResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceAttrResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceDiskStateResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceFunListResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceIDResponse;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceVersionResponse;
import com.mm.android.avnetsdk.protocolstack.SI_FrontCaptureResponse;
import com.mm.android.avnetsdk.protocolstack.SI_RecordEnableResponse;
import com.mm.android.avnetsdk.protocolstack.SI_SystemInfoGetRequest;
import com.mm.android.avnetsdk.protocolstack.SI_TalkPropertyResponse;
import com.mm.android.avnetsdk.protocolstack.SI_VideoPropertyResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CSysInfoMdl extends CFuncMdl {
	public boolean getSystemInfo(AV_HANDLE hLoginID, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		boolean result = false;
		// Any handle that is not a CDevice is rejected as an illegal parameter before any network
		// work starts, as is a null input or output.
		if(hLoginID == null || !(hLoginID instanceof CDevice) || inParam == null || outParam == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			CDevice device = (CDevice)hLoginID;
			if(device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				SI_SystemInfoGetRequest sysInfoReqPDU = new SI_SystemInfoGetRequest();
				sysInfoReqPDU.m_nType = inParam.nType;
				sysInfoReqPDU.m_nSubType = inParam.nSubType;
				// The three lookups switch on the same nine nType values and must stay in step,
				// and none of them reads nSubType or value. For example, nType 8 gives
				// REQ_SI_DEVICE_VERSION, an SI_DeviceVersionResponse and a DeviceVersionProcessor.
				OpType opType = getCorrespondingOpType(inParam.nType,inParam.nSubType,inParam.value);
				IPDU sysInfoRepPDU = getCorrespondingResponsePDU(inParam.nType,inParam.nSubType,inParam.value);
				IInfoProcessor infoProcessor = getCorrespondingInfoProcessor(inParam.nType,inParam.nSubType,inParam.value);
				COperate op = new COperate(opType);
				op.setSRPDU(sysInfoReqPDU, sysInfoRepPDU);
				// Any nonzero return is reported as a wait timeout, whatever its cause. The
				// response PDU is handed to the processor only when the push returns 0.
				int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
				if(nRet != 0) {
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
				} else {
					// The processor's return value becomes the result, and it sees inParam as well
					// as the filled response PDU.
					result = infoProcessor.processPDU(sysInfoRepPDU, inParam, outParam);
				}
			}
		}
		return result;
	}
	
	private OpType getCorrespondingOpType(int nType, int nSubType, Object value) {
		// Stays OpType.NULL for any nType other than the nine listed.
		OpType type = OpType.NULL;
		switch(nType) {
		case 1:
			type = OpType.REQ_SI_DEVICE_ATTR;
			break;
		case 2:
			type = OpType.REQ_SI_DEVICE_DISK;
			break;
		case 4:
			type = OpType.REQ_SI_VIDEO_PROPERTY;
			break;
		case 7:
			type = OpType.REQ_SI_DEVICE_ID;
			break;
		case 8:
			type = OpType.REQ_SI_DEVICE_VERSION;
			break;
		case 10:
			type = OpType.REQ_SI_AUDIO_TALK_FORMAT;
			break;
		case 25:
			type = OpType.REQ_SI_DEVICE_PICTURE;
			break;
		case 26:
			type = OpType.REQ_SI_DEVICE_FUN_LIST;
			break;
		case 32:
			type = OpType.REQ_SI_FRONT_CAPTURE;
			break;
		default:
			break;
		}
		return type;
	}
	
	private IInfoProcessor getCorrespondingInfoProcessor(int nType, int nSubType, Object value) {
		// Each processor is created fresh per call and must match the response class created for
		// the same nType in getCorrespondingResponsePDU. For example, case 25 pairs
		// RecordEnableProcessor with SI_RecordEnableResponse.
		IInfoProcessor infoProcessor = null;
		switch(nType) {
		case 1:
			infoProcessor = new DeviceAttrProcessor();
			break;
		case 2:
			infoProcessor = new DeviceDiskStateProcessor();
			break;
		case 4:
			infoProcessor = new VideoPropertyProcessor();
			break;
		case 7:
			infoProcessor = new DeviceIDProcessor();
			break;
		case 8:
			infoProcessor = new DeviceVersionProcessor();
			break;
		case 10:
			infoProcessor = new TalkPropertyProcessor();
			break;
		case 25:
			infoProcessor = new RecordEnableProcessor();
			break;
		case 26:
			infoProcessor = new DeviceFunListProcessor();
			break;
		case 32:
			infoProcessor = new FrontCaptureProcessor();
			break;
		default:
			break;
		}
		return infoProcessor;
	}
	
	private IPDU getCorrespondingResponsePDU(int nType, int nSubType, Object value) {
		// Stays null for any nType other than the nine listed.
		IPDU sysInfoRepPDU = null;
		switch(nType) {
		case 1:
			sysInfoRepPDU = new SI_DeviceAttrResponse();
			break;
		case 2:
			sysInfoRepPDU = new SI_DeviceDiskStateResponse();
			break;
		case 4:
			sysInfoRepPDU = new SI_VideoPropertyResponse();
			break;
		case 7:
			sysInfoRepPDU = new SI_DeviceIDResponse();
			break;
		case 8:
			sysInfoRepPDU = new SI_DeviceVersionResponse();
			break;
		case 10:
			sysInfoRepPDU = new SI_TalkPropertyResponse();
			break;
		case 25:
			sysInfoRepPDU = new SI_RecordEnableResponse();
			break;
		case 26:
			sysInfoRepPDU = new SI_DeviceFunListResponse();
			break;
		case 32:
			sysInfoRepPDU = new SI_FrontCaptureResponse();
			break;
		default:
			break;
		}
		return sysInfoRepPDU;
	}
	public boolean AV_GetSystemInfo(AV_HANDLE hLoginID, AV_IN_SystemInfo inParam, AV_OUT_SysInfo outParam){
		boolean result = false;
		if(hLoginID == null || !(hLoginID instanceof CDevice) || inParam == null || outParam == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			CDevice device = (CDevice)hLoginID;
			if(device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				F6CommonRequest F6Req = new F6CommonRequest();
				ListMethodResponse F6Rep = new ListMethodResponse();
				// The same ID is set on the request and passed to pushAsSequenceOperate together
				// with F6Rep. A new ID is drawn for every call.
				int nSequenceID = SequenceHelper.getNextID();
				F6Req.mMethodName = inParam.strCfgName;
				F6Req.m_nSequenceID = nSequenceID;
				
				// The request carries the device's current session ID.
				F6Req.m_session = device.getDevInfo().sessionId;
				
				int nRet = device.pushAsSequenceOperate(F6Req, F6Rep,nSequenceID,  CManager.instance().getNetWorkParam().nWaitTime );
				// A nonzero push result is reported as a wait timeout, and F6Rep is not read.
				if(nRet != 0){
					CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
					return result;
				}
				
				// Device-side failure codes 1 to 4 map to distinct SDK errors, and any other code
				// becomes AV_Error_Unknow. For example, nRetCode 4 sets AV_NO_PERMISSION and the
				// method returns false.
				if (!F6Rep.bOK){
					switch(F6Rep.nRetCode){
						case 1: CManager.instance().setLastError(AVNetSDK.AV_Error);   break;
						case 2: CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);   break;
						case 3: CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);   break;
						case 4: CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);   break;
						default: CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow); break;
						}
					return result;
				}else if (F6Rep.bRetResult){
						// outParam.val is written only on success. On every failure path it keeps
						// whatever it held before.
						outParam.val = F6Rep.value;	
						result = true;
					}else {
						return false;
					}
				}

		}
		return result;
	}
}
