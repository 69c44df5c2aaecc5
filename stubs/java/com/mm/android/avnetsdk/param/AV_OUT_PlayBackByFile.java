// Stand-in for the vendor SDK's AV_OUT_PlayBackByFile: result of a file playback start (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_PlayBackByFile {
}
