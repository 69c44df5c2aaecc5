// Stand-in for the vendor SDK's AV_OUT_Login: login output.
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login {
	public AV_Login_ErrorCode emErrorCode;
	public int nProtocolVersion;
	public String strDeviceType;
	public int nVideoStandard;
	public int nChannelCount;
	public int nDigitalChnNum;
	public int nAlarmInCount;
	public int nAlarmOutCount;
	public boolean isSupportPreview;
}
