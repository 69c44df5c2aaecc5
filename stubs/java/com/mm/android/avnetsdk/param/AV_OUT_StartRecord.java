// Stand-in for the vendor SDK's AV_OUT_StartRecord: result of a record start (none).
package com.mm.android.avnetsdk.param;

public class AV_OUT_StartRecord {
}
