package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.graphics.Rect
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadUrl

fun View.isPointInHitRect(x: Int, y: Int): Boolean {
    // A view that has not been laid out yet counts every point as a hit.
    return if (width == 0 && height == 0) {
        true
    } else {
        val rect = Rect().also {
            // The hit rect is in the parent's coordinates, so x and y must be too.
            getHitRect(it)
        }
        rect.contains(x, y)
    }
}

fun TextView.setTextStyle(@StyleRes styleRes: Int) = TextViewCompat.setTextAppearance(this, styleRes)

/** Sets the text size in pixels, as [android.content.Context.getDimens] gives it. */
fun TextView.setTextSizeValue(px: Int) = setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())

fun TextView.setTextColorRes(@ColorRes colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

fun dimenToPixelSize(@DimenRes dimenRes: Int): Int = ResourceUtils.getDimensionPixelSize(dimenRes)

/** Closes the soft keyboard this view's window shows. */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.setViewAlpha(alpha: Float) {
    this.alpha = alpha
}

/** The view's background alone made [alpha] opaque (0 to 1); its content keeps its own. */
fun View.setBackgroundAlpha(alpha: Float) {
    background?.mutate()?.alpha = (alpha * 255).toInt()
}

/** The text of [id] in this view's context. */
fun View.getStringRes(@StringRes id: Int): String = context.getString(id)

/** The text of [id] in [view]'s context. */
fun resolveString(view: View, @StringRes id: Int): String = view.getStringRes(id)

/** How long a tooltip stays before it is let go. */
private const val TOOLTIP_SHOWN_MILLIS = 5000L

/**
 * Slides this tooltip in from [direction] over [durationMs] ([onStart] first), and runs [onEnd]
 * once it has shown a while.
 */
fun View.animateTooltip(direction: SlideDirection, durationMs: Int = 300, onStart: () -> Unit, onEnd: () -> Unit) {
    val (fromX, fromY) = when (direction) {
        SlideDirection.LEFT -> -1f to 0f
        SlideDirection.RIGHT -> 1f to 0f
        SlideDirection.TOP -> 0f to -1f
        SlideDirection.BOTTOM -> 0f to 1f
    }
    onStart()
    startAnimation(
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f,
        ).apply { duration = durationMs.toLong() }
    )
    postDelayed({ onEnd() }, durationMs + TOOLTIP_SHOWN_MILLIS)
}

/** Shows a channel's alarm bell on or off (its drawable's selected state). */
fun ImageView.setAlarmStatus(isOn: Boolean) {
    isSelected = isOn
}

/** Puts a sliding layer back in place (no offset, fully opaque), its animation left as it is. */
fun View.clearLayerState() {
    translationX = 0f
    translationY = 0f
    alpha = 1f
}

/** Shows a service's logo from [url]; an empty address leaves the view as it is. */
fun ImageView.loadServiceLogo(url: String) {
    if (url.isNotEmpty()) loadUrl(url)
}

/** Enables or disables the view (its state and its clicks). */
fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    isClickable = enabled
}
