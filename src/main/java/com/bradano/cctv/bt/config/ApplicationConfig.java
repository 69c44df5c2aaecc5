/*
 * Holds the application name, which DebugConfig reuses as its log tag.
 */
package com.bradano.cctv.bt.config;

public class ApplicationConfig {
    public final static String _APP_NAME_ = "CCTV";
}
