// Stand-in for the vendor SDK's Base64: encodes a string's UTF-8 bytes.
package com.mm.android.avnetsdk.utilty;

import java.nio.charset.StandardCharsets;

public class Base64 {
	public static String encode(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
}
