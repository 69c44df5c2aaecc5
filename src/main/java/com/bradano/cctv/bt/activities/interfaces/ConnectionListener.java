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
	 * @param index
	 *            the index given to Equipment.connect, handed back as is
	 */
	public void onConnectionFinish(Object[] results, int index);
}
