// Stand-in for the vendor SDK's AV_IN_Login: login input.
package com.mm.android.avnetsdk.param;

public class AV_IN_Login {
	public String strDevIP;
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public boolean bReconnect;
	public ConnectStatusListener connStatusListener;
	public int deviceType = 3; // 0 to 2 find the device through DDNS/P2P; 3 logs in to strDevIP:nDevPort
	public boolean bCloudLogin = false;
	public int nSpecCap = 0;
}
