// Stand-in for the vendor SDK's CPushFuncMdl: push notification module (no calls reach it).
package com.mm.android.avnetsdk.module.push;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CPushFuncMdl extends CFuncMdl {
}
