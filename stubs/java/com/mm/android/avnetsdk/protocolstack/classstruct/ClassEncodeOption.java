// Stand-in for the vendor SDK's ClassEncodeOption: the binary encode settings of one channel (main and extra
// stream).
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassEncodeOption {
	public byte mainAVEnable;
	public byte mainAudioEnable;
	public byte mainVideoEnable;
	public byte mainAudioCompression;
	public byte mainEncodeMode;
	public byte mainImageSize;
	public byte mainBitRateControl;
	public int mainusBitRate;
	public byte mainFrames;
	public int mainIFrameInterval;
	public byte mainImgQlty;
	public byte mainProfile;
	public byte AVEnable;
	public byte AudioEnable;
	public byte VideoEnable;
	public byte AudioCompression;
	public byte EncodeMode;
	public byte ImageSize;
	public byte BitRateControl;
	public int usBitRate;
	public byte Frames;
	public int IFrameInterval;
	public byte ImgQlty;
	public byte Profile;
}
