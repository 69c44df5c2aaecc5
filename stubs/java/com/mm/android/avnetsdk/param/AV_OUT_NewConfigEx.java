// Stand-in for the vendor SDK's AV_OUT_NewConfigEx: result of a named configuration get.
package com.mm.android.avnetsdk.param;

public class AV_OUT_NewConfigEx {
	public Object retBuffer;
}
