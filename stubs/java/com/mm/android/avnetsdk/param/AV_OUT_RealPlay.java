// Stand-in for the vendor SDK's AV_OUT_RealPlay: result of a live stream start (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_RealPlay {
}
