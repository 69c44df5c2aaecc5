// Stand-in for the vendor SDK's AV_OUT_AlarmCaps: alarm capabilities as the device returns them.
package com.mm.android.avnetsdk.param;

public class AV_OUT_AlarmCaps {
	public Object value;
}
