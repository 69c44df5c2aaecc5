// Stand-in for the vendor SDK's VideoPropertyProcessor: the encode capability mask (type 4) as an Integer.
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_VideoPropertyResponse;

public class VideoPropertyProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_VideoPropertyResponse response = (SI_VideoPropertyResponse) pdu;
		outParam.val = Integer.valueOf(response.m_nEncodeCap);
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
