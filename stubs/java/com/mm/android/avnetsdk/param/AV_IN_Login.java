// Stand-in for the vendor SDK's AV_IN_Login: login input.
package com.mm.android.avnetsdk.param;

import com.mm.android.ddns.DDNSHelper;

public class AV_IN_Login {
	public String strDevIP;
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public boolean bReconnect;
	public ConnectStatusListener connStatusListener;
	public int deviceType = DDNSHelper.DEVICE_P2P_IP; // logs in to strDevIP:nDevPort; the others go through DDNS/P2P
	public boolean bCloudLogin = false;
	public int nSpecCap = 0;
}
