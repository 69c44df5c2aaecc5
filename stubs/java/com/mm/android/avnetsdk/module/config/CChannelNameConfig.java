// Stand-in for the vendor SDK's CChannelNameConfig: the channel names block, as CNormalConfig under the name
// "ChannelName".
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.param.AV_IN_Config;

public class CChannelNameConfig extends CNormalConfig {
	@Override
	protected String configName(AV_IN_Config inParam) {
		return "ChannelName";
	}
}
