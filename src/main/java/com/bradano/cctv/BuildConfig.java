package com.bradano.cctv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradano.cctv.leg";
  public static final String BUILD_TYPE = "bridanix";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1211;
  public static final String VERSION_NAME = "1.2.0.11";
  public static final boolean ANALYTICS_ENABLED = true;
  public static final String ANALYTICS_KEY = "YOUR_ANALYTICS_KEY";
  // Fields from build type: bridanix
  public static final String DECLINATION = "BRIDANIX";
  public static final boolean LOG_ENABLED = false;
}
