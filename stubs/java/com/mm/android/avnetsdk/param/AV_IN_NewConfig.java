// Stand-in for the vendor SDK's AV_IN_NewConfig: input of a named configuration get or set.
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfig {
	public String strCfgName;
	public String strMethod;
	public int nChannelID;
	public Object value;
	public Object setBuffer;
}
