// Stand-in for the vendor SDK's DeviceFunListProcessor: the function list (type 26): with a value asked, the
// map of
// functions; without, whether the device answers in the newer (JSON) form.
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_DeviceFunListResponse;

public class DeviceFunListProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_DeviceFunListResponse response = (SI_DeviceFunListResponse) pdu;
		outParam.val = inParam.value != null ? response.mFunMap : Boolean.valueOf(response.m_bHighVersion);
		outParam.success = response.m_success;
		return true;
	}
}
