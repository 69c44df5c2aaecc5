package com.bradano.cctv.bt.activities.interfaces;

/**
 * Receives the result of the IP task.
 */
public interface IpTaskListener {
	/**
	 * Zwraca obliczone IP
     *
	 * @param ip
	 *			obliczone IP
	 */
	void onIpTaskSucceed(String ip);

	/**
	 * Błąd zadania
	 */
	void onIpTaskFailed();

    /**
     * Called when the IP task is cancelled instead of finishing or failing.
     */
    void onIpTaskCancelled();
}
