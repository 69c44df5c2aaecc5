// Stand-in for the vendor SDK's AV_IN_PlayBackByFile: a playback of a recorded file on the phone.
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

public class AV_IN_PlayBackByFile {
	public String strFileName;
	public IPlayView playView;
	public Object pUserParam;
	public IAV_PlayerEventListener playerEventListener;
}
