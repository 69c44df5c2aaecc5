// Stand-in for the vendor SDK's AV_OUT_NewConfig: result of a named configuration get or set.
package com.mm.android.avnetsdk.param;

public class AV_OUT_NewConfig {
	public Object value;
}
