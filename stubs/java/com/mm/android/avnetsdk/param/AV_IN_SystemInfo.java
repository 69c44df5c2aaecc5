// Stand-in for the vendor SDK's AV_IN_SystemInfo: a named (F6) system information request.
package com.mm.android.avnetsdk.param;

public class AV_IN_SystemInfo {
	public String strCfgName;
}
