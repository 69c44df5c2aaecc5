/*
 * Camera movement and lens orders, with a lookup from an integer code back to the order.
 */
package com.bradano.cctv.bt.utils;

/**
 * Orders for PTZ
 */
public enum PTZOrder {
    UP,
    RIGHT,
    ZOOM_DEC,
    FOCUS_ADD,
    APERTURE_ADD,
    DOWN,
    LEFT,
    ZOOM_ADD,
    FOCUS_DEC,
    APERTURE_DEC,
    PRESET,
    NONE;

    public static PTZOrder fromOrdinal (int ord){
        PTZOrder order;
        // Codes 0 through 9 map to the first ten constants in declaration order. Every other code,
        // including 10 and negatives, gives NONE.
        switch(ord) {
            case 0:
                order = UP;
                break;
            case 1:
                order = RIGHT;
                break;
            case 2:
                order = ZOOM_DEC;
                break;
            case 3:
                order = FOCUS_ADD;
                break;
            case 4:
                order = APERTURE_ADD;
                break;
            case 5:
                order = DOWN;
                break;
            case 6:
                order = LEFT;
                break;
            case 7:
                order = ZOOM_ADD;
                break;
            case 8:
                order = FOCUS_DEC;
                break;
            case 9:
                order = APERTURE_DEC;
                break;
            default:
                order = NONE;
                break;
        }
        return order;
    }
}
