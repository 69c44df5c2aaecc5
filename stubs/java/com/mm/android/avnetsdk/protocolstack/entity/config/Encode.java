// Stand-in for the vendor SDK's Encode: the encode settings of one channel: main, extra and snapshot formats.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class Encode {
	public EncodeOption[] mainFormat = new EncodeOption[3];
	public EncodeOption[] extraFormat = new EncodeOption[3];
	public EncodeOption[] snapFormat = new EncodeOption[3];
}
