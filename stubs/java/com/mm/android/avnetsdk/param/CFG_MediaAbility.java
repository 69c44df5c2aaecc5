// Stand-in for the vendor SDK's CFG_MediaAbility: which media capability to read.
package com.mm.android.avnetsdk.param;

public class CFG_MediaAbility {
	public int nInfoType;
	public int nChannelID;
}
