// Stand-in for the vendor SDK's AV_IN_Transmit: a WLAN request: its method name and the JSON table it sends.
package com.mm.android.avnetsdk.param;

import org.json.JSONArray;

public class AV_IN_Transmit {
	public String methodName;
	public JSONArray value;
}
