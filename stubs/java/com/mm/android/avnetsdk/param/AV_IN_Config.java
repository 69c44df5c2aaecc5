// Stand-in for the vendor SDK's AV_IN_Config: device config query input.
package com.mm.android.avnetsdk.param;

public class AV_IN_Config {
	public E_ConfigType type;
	public Object value;
	public int nNormalCfgType;
	public int nNormalCfgSubType;
	public byte nExpandData;
	public byte[] setBuffer;
}
