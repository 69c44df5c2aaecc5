/*
 * Compile-time debug flags; the log tag is the application name from ApplicationConfig.
 */
package com.bradano.cctv.bt.config;

public class DebugConfig {
    public static final boolean USE_LOCAL_ADDR = false;
    public static final String LOG_TAG = ApplicationConfig._APP_NAME_;
}
