package com.peldelia.emp.client.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peldelia.emp.client.core";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.1";
  public static final int VERSION_CODE = 7;
}
