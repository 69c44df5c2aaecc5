// Stand-in for the vendor SDK's CMediaAbility: reads a media capability (CFG_MediaAbility) as raw bytes.
// Asked as system info of type nInfoType with the channel as sub type; the reply body goes to outParam.value.
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.SI_SystemInfoGetRequest;

import java.util.Arrays;

public class CMediaAbility implements IConfig {
	@Override
	public boolean getConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam) {
		CFG_MediaAbility ability = (CFG_MediaAbility) inParam.value;
		SI_SystemInfoGetRequest req = new SI_SystemInfoGetRequest();
		req.m_nType = ability.nInfoType;
		req.m_nSubType = ability.nChannelID;
		final byte[][] caps = new byte[1][];
		IPDU rep = new IPDU() {
			public byte[] Serialize() {
				return null;
			}

			public boolean Deserialize(byte[] pData) {
				caps[0] = Arrays.copyOfRange(pData, 32, pData.length);
				return true;
			}
		};
		COperate op = new COperate(OpType.REQ_SI_MEDIA_CAPABILITY);
		op.setSRPDU(req, rep);
		if (device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		outParam.value = caps[0];
		return true;
	}

	// A capability is read-only.
	@Override
	public boolean setConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam) {
		CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
		return false;
	}
}
