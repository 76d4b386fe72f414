package com.velvatro.app.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.greenmushroom.boomblitz.gp.vn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplayVn";
  public static final int VERSION_CODE = 2090;
  public static final String VERSION_NAME = "1.67.13";
  // Field from product flavor: googleplay
  public static final String FLAVOR_store = "googleplay";
  // Field from product flavor: vn
  public static final String FLAVOR_region = "vn";
}
