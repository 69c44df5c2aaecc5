// Stand-in for the vendor SDK's CRemoteDeviceFuncMdl: remote device module (no calls reach it).
package com.mm.android.avnetsdk.module.remotedevice;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CRemoteDeviceFuncMdl extends CFuncMdl {
}
