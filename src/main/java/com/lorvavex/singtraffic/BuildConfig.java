package com.lorvavex.singtraffic;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.lorvavex.singtraffic";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 14;

  public static final String VERSION_NAME = "1.4.0";
}
