// Stand-in for the vendor SDK's CFuncMdl: base of the modules, sends an operation and waits for its reply.
package com.mm.android.avnetsdk.module;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;

public class CFuncMdl {
	public int pushOperate(CDevice device, COperate operate, int nWaitTime) {
		return device.pushOperate(operate, nWaitTime);
	}
}
