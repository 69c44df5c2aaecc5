// Stand-in for the vendor SDK's Afk_connect_param_t: where and how a stream connection is made.
package com.mm.android.avnetsdk.param;

public class Afk_connect_param_t {
	public String strSevIp;
	public int nSevPort;
	public int nChannel;
	public int nConnType;
	public int nInterfaceType;
	public int nConnectID;
	public Object userdata;
}
