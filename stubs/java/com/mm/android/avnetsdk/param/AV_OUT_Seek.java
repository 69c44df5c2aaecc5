// Stand-in for the vendor SDK's AV_OUT_Seek: result of a seek (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_Seek {
}
