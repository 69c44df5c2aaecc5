package com.bradano.cctv.bt.activities.interfaces;

/**
 * Receives the result of a snapshot.
 */
public interface SnapshotListener {
	/**
	 * Przekazuje scieżkę do wygenerowanego obrazka z kamery.
	 * @param pictureName
	 * 			ścieżka do obrazka z snapshota
	 */
	public void onSnapshotDone(String pictureName);
}
