// Stand-in for the vendor SDK's AV_MediaInfo: description of a raw media buffer (no fields are read).
package com.mm.android.avnetsdk.param;

public class AV_MediaInfo {
}
