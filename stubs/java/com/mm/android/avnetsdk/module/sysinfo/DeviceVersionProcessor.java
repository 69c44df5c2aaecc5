// Stand-in for the vendor SDK's DeviceVersionProcessor: the software version (type 8) as a String.
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceVersionResponse;

public class DeviceVersionProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_DeviceVersionResponse response = (SI_DeviceVersionResponse) pdu;
		outParam.val = response.m_strVersion;
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
