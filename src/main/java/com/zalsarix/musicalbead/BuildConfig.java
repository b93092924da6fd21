package com.zalsarix.musicalbead;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zalsarix.musicalbead";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "3.20";
  /**
   * The server's API root; the system property musicalbead.baseUrl points it at another server.
   */
  public static final String BASE_URL = System.getProperty("musicalbead.baseUrl", "https://app.example/api/v1/");
  public static final String ALBUM_SHARE_LINK = "https://app.example/redirect/?albumID=";
  public static final String MARKET_LINK = "https://app.example/redirect/?activationCode=";
  public static final String PRIVACY_LINK = "https://app.example/privacy-policy/";
}
