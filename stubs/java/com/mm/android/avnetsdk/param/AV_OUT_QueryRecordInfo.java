// Stand-in for the vendor SDK's AV_OUT_QueryRecordInfo: record search output.
package com.mm.android.avnetsdk.param;

import java.util.List;

public class AV_OUT_QueryRecordInfo {
	public List<RecordFileInfo> recordFileList;
}
