// Stand-in for the vendor SDK's DIRINFO2: one recording as a search reply lists it.
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class DIRINFO2 {
	public int nSYear, nSMonth, nSDay, nSHour, nSMin, nSSec;
	public int nEYear, nEMonth, nEDay, nEHour, nEMin, nESec;
	public int nCardNo;
	public int nAudioOrVideo;
	public int alarm;
	public int nFileSize;
	public int nStartCluster;
	public int nDriveNo;
	public int HInt;
	public int ImportantRecID;
	public int RecType;
}
