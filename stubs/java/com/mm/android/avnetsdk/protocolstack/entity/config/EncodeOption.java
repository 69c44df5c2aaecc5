// Stand-in for the vendor SDK's EncodeOption: the audio and video settings of one stream format.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class EncodeOption {
	public boolean AudioEnable;
	public boolean VideoEnable;
	public String AudioCompression;
	public int AudioFrequency;
	public int AudioDepth;
	public int AudioPacketPeriod;
	public int AudioMode;
	public String AudioPack;
	public String VideoCompression;
	public int VideoWidth;
	public int VideoHeight;
	public String VideoCustomResolutionName;
	public String VideoBitRateControl;
	public int VideoBitRate;
	public String VideoSize;
	public int VideoFPS;
	public int VideoGOP;
	public int VideoQualityRange;
	public int VideoQuality;
	public String VideoPack;
	public String VideoProfile;
}
