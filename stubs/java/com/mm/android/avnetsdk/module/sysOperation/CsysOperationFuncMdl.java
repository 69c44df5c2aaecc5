// Stand-in for the vendor SDK's CsysOperationFuncMdl: system operation module (no calls reach it).
package com.mm.android.avnetsdk.module.sysOperation;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CsysOperationFuncMdl extends CFuncMdl {
}
