// Stand-in for the vendor SDK's CControlFuncMdl: PTZ orders, sent as a PTZControlRequest (layout there) on
// the login's main connection.
package com.mm.android.avnetsdk.module.control;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.protocolstack.PTZControlRequest;

public class CControlFuncMdl extends CFuncMdl {
	// True when the order was sent.
	public boolean ControlPTZ(AV_HANDLE hLoginID, AV_IN_PTZ inParam, AV_OUT_PTZ outParam) {
		if (!(hLoginID instanceof CDevice) || inParam == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		CDevice device = (CDevice) hLoginID;
		if (device.isDisConnect()) {
			CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}
		PTZControlRequest request = new PTZControlRequest();
		request.m_nChannelID = inParam.nChannelID;
		request.m_nType = inParam.nType;
		request.m_nParam1 = inParam.nParam1;
		request.m_nParam2 = inParam.nParam2;
		request.m_nParam3 = inParam.nParam3;
		request.m_bStop = inParam.bStop;
		COperate op = new COperate();
		op.setSendPDU(request);
		if (device.pushOperate(op) < 0) {
			CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
			return false;
		}
		return true;
	}
}
