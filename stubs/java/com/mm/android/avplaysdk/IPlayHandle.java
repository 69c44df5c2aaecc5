// Stand-in for the vendor SDK's IPlayHandle: the handle AVPlaySDK gives out for an opened player.
package com.mm.android.avplaysdk;

public interface IPlayHandle {
}
