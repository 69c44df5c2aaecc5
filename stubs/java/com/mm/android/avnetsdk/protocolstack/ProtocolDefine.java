// Stand-in for the vendor SDK's ProtocolDefine: compares two times.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;

public class ProtocolDefine {
	// Negative, zero or positive as t1 is before, equal to or after t2.
	public static int timeCmp(AV_Time t1, AV_Time t2) {
		int[] a = {t1.nYear, t1.nMonth, t1.nDay, t1.nHour, t1.nMinute, t1.nSecond};
		int[] b = {t2.nYear, t2.nMonth, t2.nDay, t2.nHour, t2.nMinute, t2.nSecond};
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return a[i] - b[i];
			}
		}
		return 0;
	}
}
