// Stand-in for the vendor SDK's AV_OUT_PTZ: result of a PTZ order (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_PTZ {
}
