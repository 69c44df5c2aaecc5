// Stand-in for the vendor SDK's AV_IN_ConfigCaps: input of the encode capability query.
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import java.util.List;

public class AV_IN_ConfigCaps {
	public List<Encode> encodeArray;
	public int channelId = -1;
	public String streamType = "Main";
}
