// Stand-in for the vendor SDK's RecordEnableProcessor: record protocol support (type 25) as a RecordEnable.
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_RecordEnableResponse;

public class RecordEnableProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_RecordEnableResponse response = (SI_RecordEnableResponse) pdu;
		outParam.val = response.m_recordEnable;
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
