// Stand-in for the vendor SDK's ClassDevDspCap: the encoding power of the device DSP.
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassDevDspCap {
	public int MaxEncodePower;
	public int MaxSupportChannel;
}
