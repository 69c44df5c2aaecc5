// Stand-in for the vendor SDK's LogicControler: holds the OEM name sent at login.
package com.mm.android.avnetsdk;

public class LogicControler {
	public String oemString = "none";
}
