// Stand-in for the vendor SDK's AV_IN_PlayBackByTime: a playback of one channel between two device times.
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

public class AV_IN_PlayBackByTime {
	public int nChannelID;
	public int nSubType;
	public int nRecordType;
	public IPlayView playView;
	public Object pUserParam;
	public AV_Time stuStartTime;
	public AV_Time stuEndTime;
	public IAV_PlayerEventListener playerEventListener;
}
