/*
 * Compile-time constants for the build's flavor, application id, build type and debug flag.
 * Callers inline them when they compile.
 */
package app.config;

public final class AppConfig {
    public final static String FLAVOR = "real";
    public final static String APPLICATION_ID = "com.example.android.selective.livecommerceviewer";
    public final static String BUILD_TYPE = "release";
    public final static boolean DEBUG = false;
}
