// Stand-in for the vendor SDK's ClassDevATTR: device attributes (alarm input and output counts).
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassDevATTR {
	public int iAlarmInCaps;
	public int iAlarmOutCaps;
}
