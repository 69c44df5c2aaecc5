// Stand-in for the vendor SDK's SequenceHelper: ids that tie a reply to its request.
package com.mm.android.avnetsdk.utilty;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceHelper {
	private static final AtomicInteger s_nextID = new AtomicInteger();

	public static int getNextID() {
		return s_nextID.incrementAndGet();
	}
}
