// Stand-in for the vendor SDK's CIOControlFuncMdl: alarm input/output control module (no calls reach it).
package com.mm.android.avnetsdk.module.iocontrol;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CIOControlFuncMdl extends CFuncMdl {
}
