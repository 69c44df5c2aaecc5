// Stand-in for the vendor SDK's AV_IN_PTZ: a PTZ order: channel, command type, three parameters and the stop
// flag.
package com.mm.android.avnetsdk.param;

public class AV_IN_PTZ {
	public int nChannelID;
	public int nType;
	public int nParam1;
	public int nParam2;
	public int nParam3;
	public boolean bStop;
}
