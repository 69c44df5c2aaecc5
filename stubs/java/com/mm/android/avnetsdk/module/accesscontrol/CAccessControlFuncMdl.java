// Stand-in for the vendor SDK's CAccessControlFuncMdl: access control module (no calls reach it).
package com.mm.android.avnetsdk.module.accesscontrol;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CAccessControlFuncMdl extends CFuncMdl {
}
