// Stand-in for the vendor SDK's ClassDevDiskState: the state and size of one device disk.
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class ClassDevDiskState {
	public int state;
	public int totalSpace;
	public int freeSpace;
}
