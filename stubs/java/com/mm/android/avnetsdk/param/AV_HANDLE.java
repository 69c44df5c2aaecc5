// Stand-in for the vendor SDK's AV_HANDLE: marks the handles the SDK hands out (device, live, playback, talk).
package com.mm.android.avnetsdk.param;

public interface AV_HANDLE {
}
