package com.bradano.cctv.bt.activities.interfaces;

/**
 * Handles the playback control for the current camera.
 */
public interface PlayBackControllerListener {
	/**
	 * Rozpoczęcie/wstrzymanie odtwarzania nagrania na bieżącej kamerze
	 */
	public void onPlayBackStreamPlayPause();

}
