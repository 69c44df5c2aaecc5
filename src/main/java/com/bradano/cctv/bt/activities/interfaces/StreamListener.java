package com.bradano.cctv.bt.activities.interfaces;

/**
 * Receives live stream start results.
 */
public interface StreamListener {
    /**
     * Wywołanie po rozpoczęciu transmisji - (informacja o ID transmisji) 
     * 
     * @param streamId ID transmisji
     * @param index the index the stream was started with
     */
    public void onStreamStarted(Object streamId, int index);
    
    /**
     * Wywołanie po błędzie podczas rozpoczęcia transmisji
     */
    public void onStreamFailed(int index);
}
