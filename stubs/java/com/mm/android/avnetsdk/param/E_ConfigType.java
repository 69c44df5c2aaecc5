// Stand-in for the vendor SDK's E_ConfigType: kinds of device config.
package com.mm.android.avnetsdk.param;

public enum E_ConfigType {
	NORMAL_CFG, CHANNEL_NAME, MEDIA_CAPABILITY, SYS_CFG, MMS_CFG
}
