/*
 * Contract for playback objects: control calls to pause, seek and stop, plus hooks for events,
 * disconnects and incoming data.
 */
package com.mm.android.avnetsdk.module.playback;

import com.mm.android.avnetsdk.param.AV_IN_Seek;
import com.mm.android.avnetsdk.param.AV_OUT_Seek;

public interface IPlayBack {
	public abstract int getChannelID();
	
	public abstract void OnEvent( int nType, Object oEvent );
	
	public abstract void onDisConnect();
	

	public abstract boolean pausePlayback( boolean bPause );
	
	public abstract int seekPlay(AV_IN_Seek inPara, AV_OUT_Seek outPara);
	
	public abstract void stopPlayback();
	
	public abstract int onData( byte[] buffer, int nLen, int nType );
}
