// Stand-in for the vendor SDK's LanDevice: a device found on the local network and the settings sent to it.
package com.mm.android.avnetsdk.param;

public class LanDevice {
	public static class IPv4 {
		public String IPAddress;
		public String subnetMask;
		public String gateway;
		public boolean DHCPEnable;
	}

	public String MAC;
	public IPv4 IPV4 = new IPv4();
	public int port;
	public String username;
	public String password;
}
