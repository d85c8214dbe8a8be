/*
 * Each check compares Build.VERSION.SDK_INT with a version code, so its answer stays fixed for the
 * life of the process; isPipUnsupported is the negation of the OS PiP check.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.os.Build

/** What the device's Android version supports, for the features that need it. */
object FeatureFlags {

    /** Picture-in-picture of the OS came with Android 8.0. */
    fun isOsPipAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun isPipUnsupported(): Boolean = !isOsPipAvailable()

    /**
     * NetworkCapabilities and light status bars need Android 6.0 (API 23).
     */
    fun isNetworkCapabilitiesSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Several locales in one list need Android 7.0 (API 24).
     */
    fun supportsMultipleLocales(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Vibration with an amplitude came with Android 8.0. */
    fun isVibrationEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    fun isLightStatusBarSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
