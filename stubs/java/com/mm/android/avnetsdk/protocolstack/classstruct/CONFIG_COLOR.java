// Stand-in for the vendor SDK's CONFIG_COLOR: a binary video color configuration block (only named in native
// signatures).
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class CONFIG_COLOR {
}
