// Stand-in for the vendor SDK's F6ConfigSetRequest: F6 "configManager.setConfig"; each subclass turns its
// config into the table.
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.json.CM_ConfigSetRequest;

public class F6ConfigSetRequest extends CM_ConfigSetRequest {
}
