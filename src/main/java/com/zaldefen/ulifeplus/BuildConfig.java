package com.zaldefen.ulifeplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sncoia.ipcamera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qilive";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "V3.0.44";
}
