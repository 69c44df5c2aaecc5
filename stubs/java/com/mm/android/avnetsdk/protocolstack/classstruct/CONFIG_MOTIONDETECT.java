// Stand-in for the vendor SDK's CONFIG_MOTIONDETECT: a binary motion detection configuration block (only
// named in native signatures).
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class CONFIG_MOTIONDETECT {
}
