// Stand-in for the vendor SDK's FlashLight: the flash light configuration.
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class FlashLight {
	public boolean enable;
	public int brightness;
}
