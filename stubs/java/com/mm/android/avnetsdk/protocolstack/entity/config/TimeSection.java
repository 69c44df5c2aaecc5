// Stand-in for the vendor SDK's TimeSection: one record time section and the record types it enables.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class TimeSection {
	// nEnable is a mask of record types: bit 0 normal, bit 1 motion, bit 2 alarm. The binary
	// worksheet keeps the same types in another order: bit 0 motion, bit 1 alarm, bit 2 normal.
	public int nEnable;
	public int nBeginHour;
	public int nBeginMinute;
	public int nBeginSecond;
	public int nEndHour;
	public int nEndMinute;
	public int nEndSecond;
	public boolean bNormal;
	public boolean bMotion;
	public boolean bAlarm;

	// Reads the record types from the mask.
	public void serializeRecordType() {
		bNormal = (nEnable & 1) != 0;
		bMotion = (nEnable & 2) != 0;
		bAlarm = (nEnable & 4) != 0;
	}

	// Reads the record types from a binary worksheet mask.
	public void serializeRecordTypeToBinary() {
		bMotion = (nEnable & 1) != 0;
		bAlarm = (nEnable & 2) != 0;
		bNormal = (nEnable & 4) != 0;
	}

	// Writes the record types back as a binary worksheet mask.
	public void deserializeRecordTypeToBinary() {
		nEnable = (bMotion ? 1 : 0) | (bAlarm ? 2 : 0) | (bNormal ? 4 : 0);
	}
}
