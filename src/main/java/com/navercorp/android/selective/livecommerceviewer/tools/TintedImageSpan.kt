/*
 * ImageSpan that draws its resource drawable, optionally tinted, centred vertically on the text's
 * font box without changing the line's height. The drawable is cached weakly and shared by draw
 * and getSize.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import java.lang.ref.WeakReference

class TintedImageSpan(
    context: Context,
    @DrawableRes resourceId: Int,
    @ColorInt private val tintColor: Int? = null
) : ImageSpan(context, resourceId) {

    private var cachedDrawable: WeakReference<Drawable>? = null

    /**
     * A resource-based ImageSpan's drawable getter loads a new drawable on each call. The weak
     * cache reuses one drawable until it is garbage-collected.
     */
    private fun resolveDrawable(): Drawable? {
        val cached = cachedDrawable?.get()
        if (cached != null) return cached
        return drawable?.also { fresh -> cachedDrawable = WeakReference(fresh) }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawable = resolveDrawable() ?: return
        canvas.save()
        val metrics = paint.fontMetricsInt
        val fontHeight = metrics.descent - metrics.ascent
        // The font centre is y + descent - fontHeight/2, and subtracting half the image height
        // centres the image on it. With y 100, ascent -40, descent 10 and image height 30, transY
        // is 70.
        val transY = y + metrics.descent - fontHeight / 2 - (drawable.bounds.bottom - drawable.bounds.top) / 2
        canvas.translate(x, transY.toFloat())

        if (tintColor != null) {
            DrawableCompat.setTint(drawable, tintColor)
        }
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val drawable = resolveDrawable()
        val bounds: Rect? = drawable?.bounds
        // Copying the paint's own metrics keeps the line as tall as the text, however tall the
        // image is.
        if (fm != null) {
            val metrics = paint.fontMetricsInt
            fm.ascent = metrics.ascent
            fm.descent = metrics.descent
            fm.top = metrics.top
            fm.bottom = metrics.bottom
        }
        return bounds?.right ?: 0
    }
}
