// Stand-in for the vendor SDK's DDNS: the dynamic DNS configuration, one table per DDNS server.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class DDNS {
	public DDNSOption[] tables;
}
