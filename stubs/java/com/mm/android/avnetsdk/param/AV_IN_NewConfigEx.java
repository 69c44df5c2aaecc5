// Stand-in for the vendor SDK's AV_IN_NewConfigEx: input of a named configuration get or set.
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfigEx {
	public String strCfgName;
	public int nChannelID;
	public Object setBuffer;
}
