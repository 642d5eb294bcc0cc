package io.telnetia.jianyin;

/**
 * 自动生成文件，请勿修改
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.telnetia.jianyin";
  public static final String BUILD_TYPE = "production";
  public static final String FLAVOR = "Xiaomi";
  public static final int VERSION_CODE = 20000;
  public static final String VERSION_NAME = "2.0.0";
  public static final String BASE_URL = "http://www.photoservice.example";
  public static final boolean DEV_MODE = false;
  public static final String DATA_PATH = "JianYin";
  public static final boolean DEBUG = false;
}
