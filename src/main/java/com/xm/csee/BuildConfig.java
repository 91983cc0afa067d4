package com.xm.csee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String COMPILE_DATE_TIME = "2020-06-182 07:18:27";
  public static final String APPLICATION_ID = "com.xm.abqs.debug";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Beta";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
  public static final boolean IsOffice = false;
}
