package com.solmelin.darkeden;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solmelin.darkeden";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.28.0";
  public static final int VERSION_CODE = 88;
}
