package com.bradano.cctv.bt.activities.interfaces;

/**
 * Receives live stream start results.
 */
public interface StreamListener {
    /**
     * Wywołanie po rozpoczęciu transmisji - (informacja o ID transmisji) 
     * 
     * @param streamId ID transmisji
     * @param lastMultisceenMode multiscreen mode	
     */
    public void onStreamStarted(Object streamId, int lastMultisceenMode);
    
    /**
     * Wywołanie po błędzie podczas rozpoczęcia transmisji
     */
    public void onStreamFailed(int error);
}
