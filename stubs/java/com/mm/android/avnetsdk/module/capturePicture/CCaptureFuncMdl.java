// Stand-in for the vendor SDK's CCaptureFuncMdl: remote picture capture module (no calls reach it).
package com.mm.android.avnetsdk.module.capturePicture;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CCaptureFuncMdl extends CFuncMdl {
}
