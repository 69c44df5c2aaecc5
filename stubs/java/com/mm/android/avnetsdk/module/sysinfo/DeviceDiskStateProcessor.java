// Stand-in for the vendor SDK's DeviceDiskStateProcessor: the disks (type 2) as a ClassDevDiskState[].
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceDiskStateResponse;

public class DeviceDiskStateProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_DeviceDiskStateResponse response = (SI_DeviceDiskStateResponse) pdu;
		outParam.val = response.m_diskStates;
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
