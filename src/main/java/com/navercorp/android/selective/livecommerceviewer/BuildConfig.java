/**
 * The library module's build constants, as the Android build writes them for a release build.
 */
package com.navercorp.android.selective.livecommerceviewer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.navercorp.android.selective.livecommerceviewer";
  public static final String BUILD_TYPE = "release";
}
