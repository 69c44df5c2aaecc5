// Stand-in for the vendor SDK's MD5Helper: the digest used by the digest login, in upper-case hex.
package com.mm.android.avnetsdk.utilty;

public class MD5Helper {
	public static String encode(String str) {
		return MD5.get32MD5(str).toUpperCase();
	}
}
