// Stand-in for the vendor SDK's AV_OUT_ConfigCaps: encode capabilities, one entry per channel asked.
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;
import java.util.List;

public class AV_OUT_ConfigCaps {
	public List<EncodeCapabilities> Capabilities;
}
