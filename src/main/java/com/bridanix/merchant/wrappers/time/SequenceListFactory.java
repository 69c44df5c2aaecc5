/*
 * Hands out one of two shared date-default implementations, each created once when the class
 * loads. getSequenceList returns the first only for the one Device.Type constant it checks, and
 * the second for every other type, including null.
 */
package com.bridanix.merchant.wrappers.time;

import com.bradano.cctv.bt.models.Device;

public class SequenceListFactory {

    private static SequenceListDahua DAHUA = new SequenceListDahua();

    private static SequenceListRaySharp RAYSHARP = new SequenceListRaySharp();

    public static SequenceListAbstract getSequenceListDahua() {
        return DAHUA;
    }

    public static SequenceListAbstract getSequenceListRaySharp() {
        return RAYSHARP;
    }

    public static SequenceListAbstract getSequenceList(Device.Type type) {
        if (type != null && type == Device.Type.DAHUA) {
                return getSequenceListDahua();
        }
        return getSequenceListRaySharp();
    }

}
