// Stand-in for the vendor SDK's AV_IN_TalkFormat: input of the talk format query (it has no options).
package com.mm.android.avnetsdk.param;

public class AV_IN_TalkFormat {
}
