// Stand-in for the vendor SDK's AV_OUT_Pause: result of a pause (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_Pause {
}
