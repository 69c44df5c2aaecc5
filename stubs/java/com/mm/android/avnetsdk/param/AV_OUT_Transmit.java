// Stand-in for the vendor SDK's AV_OUT_Transmit: the reply of a WLAN request.
package com.mm.android.avnetsdk.param;

public class AV_OUT_Transmit {
	public Object value;
}
