package com.bradano.cctv.bt.utils;

/**
 * Brands the app is built for; the name is shown as is in the information texts.
 */
public enum DeclinationType {
    /**
     * Renaming a constant changes the brand text shown to users.
     */
    BRIDANIX, BTICINO, URA, HDL, LEGRAND
}
