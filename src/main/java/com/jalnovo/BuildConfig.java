package com.jalnovo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnovo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_91";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "";
}
