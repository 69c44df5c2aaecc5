// Stand-in for the vendor SDK's Record: the record plan, one table per channel.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class Record {
	public RecordOption[] tables;
}
