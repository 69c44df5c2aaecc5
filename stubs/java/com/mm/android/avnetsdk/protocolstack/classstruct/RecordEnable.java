// Stand-in for the vendor SDK's RecordEnable: record protocol support as the device reports it.
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class RecordEnable {
	public int isSupportNewA5Query;
}
