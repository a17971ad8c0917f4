package com.elnenor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnenor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lt";
  public static final int VERSION_CODE = 176;
  public static final String VERSION_NAME = "1.76";
}
