// Stand-in for the vendor SDK's ClassPrevideoCapture: the capture limits of one front-end channel.
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassPrevideoCapture {
	public int maxFrames;
}
