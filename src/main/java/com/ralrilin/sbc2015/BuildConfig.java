package com.ralrilin.sbc2015;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralrilin.sbc2015";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2079;
    public static final String VERSION_NAME = "2015.0.129";
}
