// Stand-in for the vendor SDK's IVoiceIntercomListener: receives the recorded microphone audio of a talk.
package com.mm.android.audiorecord;

public interface IVoiceIntercomListener {
	void onVoiceData(byte[] voiceData, int nOffset, int nDataLength);
}
