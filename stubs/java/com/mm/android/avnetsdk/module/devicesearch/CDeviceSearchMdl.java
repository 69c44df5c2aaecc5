// Stand-in for the vendor SDK's CDeviceSearchMdl: local network device search module (no calls reach it).
package com.mm.android.avnetsdk.module.devicesearch;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CDeviceSearchMdl extends CFuncMdl {
}
