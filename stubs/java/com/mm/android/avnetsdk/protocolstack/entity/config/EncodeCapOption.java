// Stand-in for the vendor SDK's EncodeCapOption: the choices and limits of one stream format.
package com.mm.android.avnetsdk.protocolstack.entity.config;

import java.util.ArrayList;
import java.util.List;

public class EncodeCapOption {
	public List<String> AudioCompressionTypes = new ArrayList<String>();
	public int AudioMaxBufferTime;
	public List<String> VideoCompressionTypes = new ArrayList<String>();
	public List<String> VideoResolutionTypes = new ArrayList<String>();
	public int BitRateMin;
	public int BitRateMax;
	public int FPSMax;
	public int MaxBufferTime;
	public int MaxROICount;
	public String Channle;
	public List<String> H264Profile = new ArrayList<String>();
}
