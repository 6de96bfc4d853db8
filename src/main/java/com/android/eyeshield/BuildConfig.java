package com.android.eyeshield;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.eyeshield";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "2.5.78";
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
}
