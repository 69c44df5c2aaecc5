// Stand-in for the vendor SDK's CSMSConfig: the SMS/MMS alarm message block, as CNormalConfig under the name
// "SMS".
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.param.AV_IN_Config;

public class CSMSConfig extends CNormalConfig {
	@Override
	protected String configName(AV_IN_Config inParam) {
		return "SMS";
	}
}
