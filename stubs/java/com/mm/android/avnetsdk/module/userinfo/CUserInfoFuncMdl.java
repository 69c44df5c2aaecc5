// Stand-in for the vendor SDK's CUserInfoFuncMdl: user account module (no calls reach it).
package com.mm.android.avnetsdk.module.userinfo;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CUserInfoFuncMdl extends CFuncMdl {
}
