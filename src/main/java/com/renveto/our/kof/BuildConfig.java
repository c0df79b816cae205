package com.renveto.our.kof;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renveto.our.kof";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.6";
  // Fields from default config.
  public static final int VERSION_CODE = 41;
  public static final boolean LOG_DEBUG = BuildConfig.DEBUG;
  public static final int NDK_DEBUG = 0;
}
