/*
 * Geometry and colour helpers for android.graphics rects and ARGB ints: copies with some edges
 * replaced, area, distance between centres, overlap tests, in-place resizing around a bias point,
 * and alpha replacement. The Rect form of overlapBias converts both rects to RectF and calls the
 * RectF form. That form copies both inputs into two shared module-level scratch rects, so the
 * caller's rects are left unchanged. The resize overloads that take a factor call the
 * explicit-size overloads with a centred bias of 0.5.
 */
package com.naver.prismplayer.ui.extensions

import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.FloatRange
import kotlin.math.pow
import kotlin.math.sqrt

// Shared working rects reused by overlapBias
private val scratchRectA = RectF()
private val scratchRectB = RectF()

fun Rect.copy(left: Int = this.left, top: Int = this.top, right: Int = this.right, bottom: Int = this.bottom) =
    Rect(left, top, right, bottom)

fun RectF.copy(left: Float = this.left, top: Float = this.top, right: Float = this.right, bottom: Float = this.bottom) =
    RectF(left, top, right, bottom)

fun RectF.dimension() = width() * height()
fun Rect.dimension() = width() * height()

fun RectF.distanceTo(r: RectF): Float {
    // Euclidean distance between the two centres.
    return distance(centerX(), centerY(), r.centerX(), r.centerY())
}

fun Rect.distanceTo(r: Rect): Int {
    // Centres are integer and the result is truncated, so centres (0,0) and (1,1) give sqrt(2) ≈
    // 1.41, which becomes 1.
    return distance(centerX(), centerY(), r.centerX(), r.centerY())
}

/**
 * The comparisons are strict, so rects that only share an edge do not count: (0,0,10,10) and
 * (10,0,20,10) fail because 10 < 10 is false.
 */
fun Rect.isOverlapped(r: Rect) = left < r.right && r.left < right &&
        top < r.bottom && r.top < bottom

fun Rect.overlapBias(rect: Rect) = RectF(this).overlapBias(RectF(rect))

// Ratio of the intersection area to the area of the smaller rect
fun RectF.overlapBias(rect: RectF): Float {
    var larger = scratchRectA
    larger.set(this)
    var smaller = scratchRectB
    smaller.set(rect)
    // Equal areas also swap, which is harmless because the intersection is symmetric; what matters
    // is that smaller ends up holding the denominator's area.
    if (!(larger.dimension() > smaller.dimension())) {
        val temp = larger
        larger = smaller
        smaller = temp
    }
    // On success, intersect overwrites larger with the intersection, which the next line measures.
    if (!larger.intersect(smaller)) {
        return 0f // no overlap
    }
    // Example: a 4x4 rect half inside a 10x10 one gives 8 / 16 = 0.5, and fully inside gives 1.
    return larger.dimension() / smaller.dimension()
}

/**
 * Grows or shrinks the receiver in place about its centre: width 100 with factor 1.5 gives w = 50,
 * so left moves by 25 and right by 25.
 */
fun Rect.resize(factor: Float) = resize((width() * factor).toInt(), (height() * factor).toInt(), 0.5f, 0.5f)

fun Rect.resize(
    width: Int, height: Int, @FloatRange(from = 0.0, to = 1.0) horizontalBias: Float = 0.0f,
    @FloatRange(from = 0.0, to = 1.0) verticalBias: Float = 0.0f
): Rect {
    // A positive difference grows the rect and a negative one shrinks it. The bias is the share of
    // the change applied to left or top. Example: width 100 to 160 with bias 0.25 gives left -= 15
    // and right += 45. Each share is truncated separately, so w = 5 at bias 0.5 moves each edge by
    // only 2.
    val w = width - width()
    val h = height - height()

    left -= (w * horizontalBias).toInt()
    right += (w * (1 - horizontalBias)).toInt()

    top -= (h * verticalBias).toInt()
    bottom += (h * (1 - verticalBias)).toInt()

    return this
}

fun RectF.resize(factor: Float) = resize(width() * factor, height() * factor, 0.5f, 0.5f)

fun RectF.resize(width: Float, height: Float, @FloatRange(from = 0.0, to = 1.0) horizontalBias: Float = 0.0f,
                 @FloatRange(from = 0.0, to = 1.0) verticalBias: Float = 0.0f): RectF {
    val w = width - width()
    val h = height - height()

    left -= (w * horizontalBias)
    right += (w * (1 - horizontalBias))

    top -= (h * verticalBias)
    bottom += (h * (1 - verticalBias))

    return this
}

/**
 * The fraction is scaled to 0..255 and truncated, so 0.5 gives 127.
 */
fun Int.withAlpha(alpha: Float) = withAlpha((255 * alpha).toInt())

/**
 * Keeps the colour's RGB channels and replaces only its alpha.
 */
fun Int.withAlpha(alpha: Int) = Color.argb(alpha, Color.red(this), Color.green(this), Color.blue(this))

fun distance(x1: Float, y1: Float, x2: Float, y2: Float) =
    sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0)).toFloat()

fun distance(x1: Int, y1: Int, x2: Int, y2: Int) =
    sqrt((x1 - x2).toDouble().pow(2.0) + (y1 - y2).toDouble().pow(2.0)).toInt()

fun rectFromSize(left: Float, top: Float, width: Float, height: Float) =
    RectF(left, top, left + width, top + height)
