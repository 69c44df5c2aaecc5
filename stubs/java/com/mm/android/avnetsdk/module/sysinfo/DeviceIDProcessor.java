// Stand-in for the vendor SDK's DeviceIDProcessor: the serial number (type 7) as a String.
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceIDResponse;

public class DeviceIDProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_DeviceIDResponse response = (SI_DeviceIDResponse) pdu;
		outParam.val = response.m_strDeviceID;
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
