/*
 * Fields of a device entry form, with a lookup from an integer position back to the field.
 */
package com.bradano.cctv.bt.utils;

public enum AddFormType {
    NAME,
    IP,
    PORT,
    LOGIN;

    public static AddFormType fromOrdinal(int ordinal) {
        AddFormType type;
        switch (ordinal) {
            case 0:
                type = NAME;
                break;
            case 1:
                type = IP;
                break;
            case 2:
                type = PORT;
                break;
            // Any value other than 0, 1 or 2, including negatives, gives LOGIN.
            default:
                type = LOGIN;
                break;
        }
        return type;
    }
}
