/*
 * Reads strings, string arrays, dimensions and colors through the application context held by
 * ShoppingLiveViewerSdkManager, so no Activity is needed. Resources resolve against the
 * application's configuration rather than any window's. The context is looked up on every call, so
 * these work only once the manager holds its context. @JvmStatic lets Java call them as static
 * methods.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager

/** The viewer's resources, read through the application context the SDK holds. */
object ResourceUtils {

    /**
     * This is a getter, not a stored value, so each call reads the manager's current context.
     */
    private val context: Context get() = ShoppingLiveViewerSdkManager.applicationContext

    @JvmStatic
    fun getString(@StringRes id: Int): String = context.getString(id)

    @JvmStatic
    fun getString(@StringRes id: Int, vararg args: Any?): String = context.getString(id, *args)

    @JvmStatic
    fun getFormattedString(@StringRes id: Int, vararg args: Any?): String = context.getString(id, *args)

    @JvmStatic
    fun getStringArray(@ArrayRes id: Int): Array<String> = context.resources.getStringArray(id)

    @JvmStatic
    fun getDimensionPixelSize(@DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)

    @JvmStatic
    fun colorOf(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
