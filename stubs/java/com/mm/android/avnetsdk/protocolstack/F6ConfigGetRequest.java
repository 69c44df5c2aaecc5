// Stand-in for the vendor SDK's F6ConfigGetRequest: F6 "configManager.getConfig" of the config named
// mMethodName.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.CM_GetConfigRequest;

public class F6ConfigGetRequest extends CM_GetConfigRequest {
}
