package com.talvalor.office;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talvalor.officesix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hdoffice";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "6.4.0";
}
