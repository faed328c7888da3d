package com.torderix.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torderix.demo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6330008;
  public static final String VERSION_NAME = "6.3.3.8";
}
