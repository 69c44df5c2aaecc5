// Stand-in for the vendor SDK's IAV_NotifyProcess: listener type for the notifications a device pushes.
package com.mm.android.avnetsdk.param;

public interface IAV_NotifyProcess {
}
