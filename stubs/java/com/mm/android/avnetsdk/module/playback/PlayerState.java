// Stand-in for the vendor SDK's PlayerState: whether a stream is stopped or playing.
package com.mm.android.avnetsdk.module.playback;

public enum PlayerState {
	Stop,
	Playing
}
