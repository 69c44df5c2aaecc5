// Stand-in for the vendor SDK's ExtByte: little-endian integers in packet buffers.
package com.mm.android.avnetsdk.utilty;

public class ExtByte {
	public static void DWORD(byte[] buf, int nOffset, int nValue) {
		SHORT(buf, nOffset, nValue);
		SHORT(buf, nOffset + 2, nValue >>> 16);
	}

	public static void SHORT(byte[] buf, int nOffset, int nValue) {
		buf[nOffset] = (byte) nValue;
		buf[nOffset + 1] = (byte) (nValue >>> 8);
	}

	public static int DINT(byte[] buf, int nOffset) {
		return (buf[nOffset] & 0xFF) | (buf[nOffset + 1] & 0xFF) << 8 | (buf[nOffset + 2] & 0xFF) << 16 | (buf[nOffset + 3] & 0xFF) << 24;
	}
}
