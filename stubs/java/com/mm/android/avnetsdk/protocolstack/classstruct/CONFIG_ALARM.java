// Stand-in for the vendor SDK's CONFIG_ALARM: a binary alarm input configuration block (only named in native
// signatures).
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class CONFIG_ALARM {
}
