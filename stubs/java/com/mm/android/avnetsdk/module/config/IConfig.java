// Stand-in for the vendor SDK's IConfig: reads or writes one kind of device config.
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Config;

public interface IConfig {
	public boolean getConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam);

	public boolean setConfig(CDevice device, AV_IN_Config inParam, AV_OUT_Config outParam);
}
