/*
 * Small helpers used across the viewer: null-tolerant Boolean, Int and Long checks, dp-to-pixel
 * conversion by the system display metrics, view visibility, size and margin setters, string tests
 * and URL query building. Many members are aliases that forward to one implementation, so a change
 * to setVisible, setHeight or dpToPx changes every alias that calls it. Nothing here keeps state;
 * each call reads the view, string or metrics it is given.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import android.content.res.Resources
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import java.util.Locale

//region values
fun Boolean?.isTrue(): Boolean = this == true

fun isTrueValue(value: Boolean?): Boolean = value == true

/** True unless [value] is false: an unknown flag counts as set. */
fun isTrueOrNull(value: Boolean?): Boolean = value != false

fun Boolean?.isFalse(): Boolean = this == false

fun Boolean?.orFalse(): Boolean = this ?: false

/**
 * Null counts as false here, so only an explicit true gives false.
 */
fun Boolean?.isNullOrFalse(): Boolean = this != true

fun isNull(value: Any?): Boolean = value == null

fun Int?.isNullOrZero(): Boolean = this == null || this == 0

fun Long?.isNullOrZero(): Boolean = this == null || this == 0L

fun Int?.isPositive(): Boolean = this != null && this > 0

fun Long?.isPositive(): Boolean = this != null && this > 0L

fun Int?.orZero(): Int = this ?: 0

/** A size or resolution that is given: more than zero. */
fun Int?.isValid(): Boolean = isPositive()

fun Long?.orZero(): Long = this ?: 0L
//endregion

//region sizes
/** Density-independent pixels to pixels, by the system's display metrics. */
fun Float.dpToPx(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)

/**
 * Truncates toward zero after converting: at a density of 2.75, 5 dp is 13.75 px and becomes 13.
 */
fun Int.dpToPx(): Int = toFloat().dpToPx().toInt()

@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx()

/**
 * Each read converts again through the current system metrics; nothing is cached.
 */
val Int.dp: Int get() = dpToPx()

fun dp(value: Int): Int = value.dpToPx()
//endregion

//region views
fun View.setVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * This and the setters down to makeGone are other names for setVisible, show and hide, and behave
 * the same.
 */
fun View.setVisibleOrGone(visible: Boolean) = setVisible(visible)

fun View.setVisibleIf(visible: Boolean) = setVisible(visible)

fun View.setClickListener(onClick: (View) -> Unit) = setOnClickListener(onClick)

fun View.show() = setVisible(true)

fun View.hide() = setVisible(false)

fun View.showView() = show()

fun View.hideView() = hide()

fun View.makeVisible() = show()

fun View.makeGone() = hide()

/** Readies a view inflated from a stub: it stays hidden until its state shows it. */
fun View.prepareView() = hide()

/** Lets touches on a view laid over others (a shadow) through to the views under it. */
fun View.prepareTouchView() {
    // A listener set later with setOnClickListener makes the view clickable again, so call this
    // after any listener is set.
    isClickable = false
    isFocusable = false
}

/**
 * Same as setHeight; the height is in pixels.
 */
fun View.setSpaceHeight(height: Int) = setHeight(height)

/** Drops the animation that last ran on the view. */
fun View.resetView() = clearAnimation()

/** Keeps the screen on while the viewer plays in [keepScreenOn], and lets it sleep otherwise. */
fun android.app.Activity.updateWindowFlags(keepScreenOn: Boolean) {
    if (keepScreenOn) {
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

fun View.setHeight(height: Int) {
    // Without layout params, new ones are made with width MATCH_PARENT. Reassigning layoutParams
    // requests a new layout, which changing the field alone would not.
    layoutParams = layoutParams?.apply { this.height = height } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
}

/** Takes the status bar's height (a spacer that keeps what lies below it clear of the status bar). */
fun View.applyStatusBarHeight() = setHeight(com.navercorp.android.selective.livecommerceviewer.tools.StatusBarHelper.getStatusBarHeight(context))

fun View.setWidth(width: Int) {
    // Without layout params, new ones get this width and a WRAP_CONTENT height.
    layoutParams = layoutParams?.apply { this.width = width } ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/** Sets the given margins (pixels) and keeps the others. */
fun View.setMargins(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    // A view whose params carry no margins, or that has no params, is left untouched.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    // Start and end follow layout direction, so in a right-to-left layout the start margin is on
    // the right.
    start?.let { params.marginStart = it }
    top?.let { params.topMargin = it }
    end?.let { params.marginEnd = it }
    bottom?.let { params.bottomMargin = it }
    // Reassigning applies the changed margins with a new layout pass.
    layoutParams = params
}
//endregion

//region strings
val String?.isNotNullOrEmpty: Boolean
    get() = this.isNullOrEmpty().not()

/**
 * Also catches the exact text "null" that a null gives when turned into a string; "NULL" does not
 * match.
 */
val String?.isNullOrBlankOrLiteralNull: Boolean
    get() = this.isNullOrBlank() || this == "null"

val String?.isHttpUrl: Boolean
    get() {
        this ?: return false
        return this.lowercase(Locale.getDefault()).startsWith("http://") ||
            this.lowercase(Locale.getDefault()).startsWith("https://")
    }

val String?.isNotHttpUrl: Boolean
    get() = this.isHttpUrl.not()

val String?.isNotNullOrBlank: Boolean
    get() = this.isNullOrBlank().not()

internal fun String?.startsWithHttp(): Boolean {
    return this?.lowercase(Locale.getDefault())?.startsWith("http://") == true
}
//endregion

//region urls
/** Adds a query parameter to this URL; a null value adds none. */
fun String.appendQueryParameter(key: String, value: String?): String =
    if (value == null) this else Uri.parse(this).buildUpon().appendQueryParameter(key, value).build().toString()

/** The viewer's tr code carried over to the page it opens next. */
fun String.appendViewerParams(requestInfo: CalreDexViewerRequestInfo): String =
    appendQueryParameter("tr", requestInfo.trCode)

/**
 * An empty value adds nothing, where appendQueryParameter would add key=: for "a?x=1" with ("y",
 * "") the result stays "a?x=1". Otherwise the value is percent-encoded by Uri, and a key already
 * present gets a second entry rather than being replaced.
 */
fun String.appendQueryParameterIfNotEmpty(key: String, value: String?): String =
    if (value.isNullOrEmpty()) this else appendQueryParameter(key, value)
//endregion
