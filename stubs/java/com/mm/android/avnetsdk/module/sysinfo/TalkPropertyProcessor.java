// Stand-in for the vendor SDK's TalkPropertyProcessor: the talk audio formats (type 10) as an
// AV_Audio_Format[].
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_TalkPropertyResponse;

public class TalkPropertyProcessor implements IInfoProcessor {
	@Override
	public boolean processPDU(IPDU pdu, AV_IN_SysInfo inParam, AV_OUT_SysInfo outParam) {
		SI_TalkPropertyResponse response = (SI_TalkPropertyResponse) pdu;
		outParam.val = response.m_audioFormat;
		outParam.success = outParam.val != null;
		return outParam.success;
	}
}
