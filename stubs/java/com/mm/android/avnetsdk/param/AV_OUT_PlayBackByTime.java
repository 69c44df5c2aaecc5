// Stand-in for the vendor SDK's AV_OUT_PlayBackByTime: result of a playback start (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_PlayBackByTime {
}
