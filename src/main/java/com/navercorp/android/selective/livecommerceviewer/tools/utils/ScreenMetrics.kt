/*
 * Reports screen size in pixels, orientation and whether the device counts as a tablet. It reads
 * the resources of the context passed in or, by default, the SDK's application context. The nested
 * Orientation object only forwards to the outer functions under other names.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import android.content.Context
import android.content.res.Configuration
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager

/** Screen size and orientation, from a context's resources (or the SDK's application context). */
object ScreenMetrics {

    private const val TABLET_MIN_WIDTH_DP = 600

    private val appContext: Context get() = ShoppingLiveViewerSdkManager.applicationContext

    /**
     * widthPixels follows the current orientation, so width and height swap on rotation. Pass an
     * Activity context to read that window's resources instead of the application's.
     */
    fun widthPx(context: Context = appContext): Int = context.resources.displayMetrics.widthPixels

    fun heightOf(context: Context = appContext): Int = context.resources.displayMetrics.heightPixels

    fun getScreenHeight(context: Context = appContext): Int = heightOf(context)

    /** A tablet is a screen whose shorter side is at least 600 dp. */
    fun isTablet(context: Context = appContext): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    object Orientation {
        fun width(context: Context = appContext): Int = widthPx(context)

        fun height(context: Context = appContext): Int = heightOf(context)

        /**
         * Requires an explicit context. Landscape and undefined orientations both give false.
         */
        fun isPortraitOf(context: Context): Boolean =
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        fun isTabletOf(context: Context): Boolean = isTablet(context)
    }
}
