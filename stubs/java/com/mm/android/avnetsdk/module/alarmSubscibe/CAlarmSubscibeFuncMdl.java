// Stand-in for the vendor SDK's CAlarmSubscibeFuncMdl: alarm subscription module (no calls reach it).
package com.mm.android.avnetsdk.module.alarmSubscibe;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CAlarmSubscibeFuncMdl extends CFuncMdl {
}
