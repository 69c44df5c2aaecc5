// Stand-in for the vendor SDK's AV_OUT_Talk: result of a talk start (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_Talk {
}
