package com.hk.zenvenix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.hk.zenvenix";
  public static final String BUILD_TYPE = "release";
  public static final String HKHY_HOST = "https://api.sdk.example/api";
  public static final String HKHY_WSHOST = "wss://ws.sdk.example/ws?";
  public static final String VERSION = "1.5.4";
}
