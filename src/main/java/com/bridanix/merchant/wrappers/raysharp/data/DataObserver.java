package com.bridanix.merchant.wrappers.raysharp.data;

/**
 * Receives callbacks from native code through SCDevice.
 */
public interface DataObserver {
    public void viewUpdate(int width, int height);

    public void ViewInfoUpdate(int command, int param1, int param2,
                               int connectType, int channel);
}
