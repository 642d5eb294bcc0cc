package io.galvafen.telnetia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telnetia.jianyin";
  public static final String BUILD_TYPE = "production";
  public static final String FLAVOR = "Shoujizhushou";
  public static final int VERSION_CODE = 15000;
  public static final String VERSION_NAME = "1.5.0";
  // Fields from build type: production
  public static final boolean DEV_MODE = false;
  public static final String DATA_PATH = "JianYin";
  public static final String BASE_UPLOAD = "http://upload.photobook.example/appimg/api.php/upload";
  public static final String BASE_URL = "http://www.photobook.example";
}
