// Stand-in for the vendor SDK's DvrCap: device capabilities read from the login reply.
package com.mm.android.avnetsdk.param;

public class DvrCap {
	// Bytes 14 and 15 of the login reply hold the alarm input and output counts.
	public static int alarminputCount(int nType, byte[] loginReply) {
		return loginReply[14] & 0xFF;
	}

	public static int alarmoutputCount(int nType, byte[] loginReply) {
		return loginReply[15] & 0xFF;
	}

	// The older kinds (below 8 in LoginResponse's numbering) have no transparent serial channel nor talk.
	public static boolean transability(int nType) {
		return nType >= 8;
	}

	public static boolean talkability(int nType) {
		return nType >= 8;
	}
}
