/*
 * Callback pair that SCDevice's static update and requestRender forward to.
 */
package com.bridanix.merchant.wrappers.raysharp.data;

public interface DataObserver {
    public void viewUpdate(int dvrId, int channel);

    public void ViewInfoUpdate(int type, int data, int reserve,
                               int dvrId, int channel);
}
