package com.pellezo.card;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pellezo.cardmj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 201803160;
  public static final String VERSION_NAME = "5.2";
  public static final boolean ENVIRONMENT = true;
  public static final String HOST = "https://api1.cardapp.example/@@http://mobile.cardapp.example/@@sixin.cardapp.example@@https://lbs.cardapp.example/@@https://upload.cardapp.example/";
}
