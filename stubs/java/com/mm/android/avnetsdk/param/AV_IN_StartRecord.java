// Stand-in for the vendor SDK's AV_IN_StartRecord: the file a stream is recorded to.
package com.mm.android.avnetsdk.param;

public class AV_IN_StartRecord {
	public String filePath;
}
