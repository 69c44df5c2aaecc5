// Stand-in for the vendor SDK's AV_IN_Talk: a voice talk: channel, audio format and listeners.
package com.mm.android.avnetsdk.param;

public class AV_IN_Talk {
	public int nChannelID;
	public int nTranfer;
	public int nChannelNum;
	public int nEncodeType;
	public int nSamplesPerSecond;
	public int nBitsPerSample;
	public IAV_DataListener dataListener;
	public IAV_NetWorkListener netWorkListener;
	public IAV_PlayerEventListener playerEventListener;
	public Object pUserParam;
}
