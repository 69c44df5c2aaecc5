// Stand-in for the vendor SDK's AV_IN_NetParam: network timing (milliseconds) and connect tries.
package com.mm.android.avnetsdk.param;

public class AV_IN_NetParam {
	public int nWaitTime = 5000;
	public int nConnTime = 3000;
	public int nConntryNum = 1;
	public int nConnSpanTime = 1000;
}
