// Stand-in for the vendor SDK's AV_OUT_SysInfo: system info query output.
package com.mm.android.avnetsdk.param;

public class AV_OUT_SysInfo {
	public Object val;
	public boolean success;
}
