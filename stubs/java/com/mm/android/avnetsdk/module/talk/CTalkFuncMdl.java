// Stand-in for the vendor SDK's CTalkFuncMdl: voice talk module (no calls reach it).
package com.mm.android.avnetsdk.module.talk;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CTalkFuncMdl extends CFuncMdl {
}
