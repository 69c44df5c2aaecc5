/*
 * Gives the storage-failure configuration a get and set pair that both return false without
 * contacting the device or touching out.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;

public class CStorageFailureConfig {
	public CStorageFailureConfig() {
	}

	public boolean getConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		return false;
	}
	
	public boolean setConfig(CDevice selDevice, AV_IN_NewConfigEx in, AV_OUT_NewConfigEx out) {
		return false;
	}
}
