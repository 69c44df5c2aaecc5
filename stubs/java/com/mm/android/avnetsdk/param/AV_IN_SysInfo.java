// Stand-in for the vendor SDK's AV_IN_SysInfo: system info query input.
package com.mm.android.avnetsdk.param;

public class AV_IN_SysInfo {
	public int nType;
	public int nSubType;
	public Object value;
}
