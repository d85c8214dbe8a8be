package com.naver.prismplayer.ui.utils

import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.pow
import kotlin.math.sqrt

// Utility functions related to screen density and size.

private var cachedDisplaySize: Point? = null
private const val TABLET_SIZE_INCHES = 7.1f

/**
 * Convert dp to pixels, using the shared conversion cache
 */
fun Float.dpToPx(context: Context): Float {
    // A cached value, when present, is returned without reading the current display density. The
    // 0.5 is added so that callers truncating the result round to the nearest pixel.
    return ExtraAuthority.cache.getDp(this) ?: (context.resources.displayMetrics.run {
        density.times(this@dpToPx).plus(0.5f)
    }.also {
        ExtraAuthority.cache.putDp(this@dpToPx, it)
    })
}

/**
 * Truncation after the +0.5 rounds to nearest: 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, so
 * 26px.
 */
fun Int.dpToPx(context: Context): Int {
    return toFloat().dpToPx(context).toInt()
}

fun DisplayMetrics.dpToPx(dp: Float): Int {
    return (density * dp + 0.5f).toInt()
}

/**
 * Truncates rather than rounds: 100px at density 3.0 gives 33dp.
 */
fun DisplayMetrics.pxToDp(px: Int): Int {
    return (px / density).toInt()
}

/**
 * Returns true when the screen diagonal is at least [TABLET_SIZE_INCHES].
 */
fun isTablet(context: Context): Boolean {
    return diagonalInches(context) >= TABLET_SIZE_INCHES
}

/**
 * Calculates the diagonal inches of the device's screen.
 * We determine the screen diagonal using the formula:
 * diagonalInches = sqrt((widthPx / xdpi)^2 + (heightPx / ydpi)^2)
 */
private fun diagonalInches(context: Context): Double {
    context.apply {
        val dm = getRealScreenSize(this)
        val dpi = resources.displayMetrics
        // Example: 1080x1920px at 420 dpi gives sqrt(2.57² + 4.57²), about 5.24 inches.
        return sqrt((dm.x.div(dpi.xdpi).pow(2) + dm.y.div(dpi.ydpi).pow(2)).toDouble())
    }
}

@Suppress("DEPRECATION")
fun getRealScreenSize(context: Context): Point {
    // Get a display object to calculate the screen size
    return (cachedDisplaySize ?: (Point().apply {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Include the navigation bar by using getRealSize, falling back to getSize
        try {
            display.getRealSize(this)
        } catch (e: Exception) {
            display.getSize(this)
        }
    }.also { cachedDisplaySize = it }))
}
