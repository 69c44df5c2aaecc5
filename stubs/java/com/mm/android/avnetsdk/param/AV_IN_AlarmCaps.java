// Stand-in for the vendor SDK's AV_IN_AlarmCaps: input of the alarm capability query (it has no options).
package com.mm.android.avnetsdk.param;

public class AV_IN_AlarmCaps {
}
