package net.evredex.igas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.evredex.igas";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "2.42";
}
