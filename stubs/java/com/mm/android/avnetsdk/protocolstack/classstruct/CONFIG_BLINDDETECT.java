// Stand-in for the vendor SDK's CONFIG_BLINDDETECT: a binary blind detection configuration block (only named
// in native signatures).
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class CONFIG_BLINDDETECT {
}
