// Stand-in for the vendor SDK's CAlarmCapsConfig: the alarm capabilities (F6 "alarm.getAlarmCaps"); the reply
// params go to outParam.value.
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.json.AM_GetAlarmCapsRequest;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CAlarmCapsConfig {
	public boolean getAlarmCaps(CDevice device, AV_IN_AlarmCaps inParam, AV_OUT_AlarmCaps outParam) {
		int nSequenceID = SequenceHelper.getNextID();
		F6CommonResponse response = new F6CommonResponse();
		if (!CNewConfig.exchangeF6(device, new AM_GetAlarmCapsRequest(nSequenceID, device.getDevInfo().sessionId), nSequenceID, response)) {
			return false;
		}
		outParam.value = response.value;
		return true;
	}
}
