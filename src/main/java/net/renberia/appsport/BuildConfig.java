package net.renberia.appsport;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.renberia.rcstaffricain";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rcstaffricain";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "4.7";
}
