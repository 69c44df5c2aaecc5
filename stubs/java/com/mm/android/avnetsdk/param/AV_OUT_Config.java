// Stand-in for the vendor SDK's AV_OUT_Config: device config query output.
package com.mm.android.avnetsdk.param;

public class AV_OUT_Config {
	public Object value;
}
