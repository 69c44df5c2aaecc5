// Stand-in for the vendor SDK's FrontCaptureProcessor: the capture limits (type 32) as a
// ClassPrevideoCapture[].
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_FrontCaptureResponse;

public class FrontCaptureProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_FrontCaptureResponse response = (SI_FrontCaptureResponse) pdu;
		outParam.val = response.m_captures;
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
