package com.bradano.cctv.bt.activities.interfaces;

import com.bridanix.merchant.wrappers.raysharp.data.SearchChannelObject;
import com.mm.android.avnetsdk.param.RecordFileInfo;

import java.util.List;

/**
 * Receives recorded sequences per device family; tag names the date of the requested list.
 */
public interface SequenceListener {

	/**
	 * Funkcja po sciagnieciu sekwencji umozliwia wykonywanie operacji na tych listach
	 * 
	 * @param tag
	 * 			ustawiona data sekwencji
	 * @param list
	 * 			sciagniete sekwencje
	 */
	public void onDahuaRequestSequencesEnded(Object tag, List<RecordFileInfo> list);
	/**
	 * Funkcja po sciagnieciu sekwencji umozliwia wykonywanie operacji na tych listach
	 * 
	 * @param tag
	 * 			ustawiona data sekwencji
	 * @param list
	 * 			sciagniete sekwencje
	 */
	public void onRaysharpRequestSequencesEnded(Object tag, SearchChannelObject[] list);
	
}
