// Stand-in for the vendor SDK's SysConfig: a numbered system config block, as CNormalConfig under the name
// "Sys.<type>.<sub type>".
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.param.AV_IN_Config;

public class SysConfig extends CNormalConfig {
	@Override
	protected String configName(AV_IN_Config inParam) {
		return "Sys." + inParam.nNormalCfgType + "." + inParam.nNormalCfgSubType;
	}
}
