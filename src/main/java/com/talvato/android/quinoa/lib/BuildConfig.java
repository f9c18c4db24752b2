package com.talvato.android.quinoa.lib;

public final class BuildConfig {
  public final static String APPLICATION_ID = "com.talvato.android.quinoa.lib";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "privacy";
  public final static int VERSION_CODE = 2;
  public final static String VERSION_NAME = "1.1";
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
