/*
 * Mutable record of one DDNS device, filled by DDNSHelper from service replies; unset fields keep
 * Java defaults.
 */
package com.mm.android.ddns;

public class DDNSDevice {
	public String devname;
	public String url;
	public String ip;
	public int rtspport;
	public int httpport;
	public int port;
	public long validdays;
	public String devSequence;
	public String loginUserName;
	public String loginUserPassword;
	public boolean isAdd;
}
