package com.bradano.cctv.bt.activities.interfaces;

import java.util.Calendar;

/**
 * Receives events from a recording playback stream.
 */
public interface PlayBackStreamListener {
	/**
	 * Wywołanie po rozpoczęciu transmisji - (informacja o ID transmisji) 
	 * 
	 * @param playBackStreamId ID transmisji
	 * @param index the index the playback was started with
	 */
	public void onPlayBackStreamStarted(Object playBackStreamId, int index);
	
	/**
	 * Wywołanie po błędzie podczas rozpoczęcia transmisji
	 */
	public void onPlayBackStreamFailed(int index);
	
	/**
	 * Wywołanie po zmianie czasu podczas odbierania streama
	 * 
	 * @param newCal
	 * 			aktualnie ustawiony czas (kalendarz)
	 */
	public void onPlayBackTimeChanged(final Calendar newCal);
}
