package com.bradano.cctv.bt.activities.interfaces;

/**
 * Receives the result of a connection attempt.
 */
public interface ConnectionListener {
	/**
	 * Wywoływane po zakończeniu próby połączenia
	 * 
	 * @param results
	 *            dane zwrócone
	 * @param error
	 *            info o błędzie
	 */
	public void onConnectionFinish(Object[] results, int error);
}
