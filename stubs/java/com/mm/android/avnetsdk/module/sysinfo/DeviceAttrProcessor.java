// Stand-in for the vendor SDK's DeviceAttrProcessor: device attributes (type 1) as a ClassDevATTR.
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceAttrResponse;

public class DeviceAttrProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		outParam.val = ((SI_DeviceAttrResponse) pdu).m_devAttr;
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
