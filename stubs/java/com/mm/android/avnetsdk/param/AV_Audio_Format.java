// Stand-in for the vendor SDK's AV_Audio_Format: one audio format a device offers for talk.
package com.mm.android.avnetsdk.param;

public class AV_Audio_Format {
	public int nEncodeType;
	public int nBitsPerSample;
	public int nSamplesPerSecond;
}
