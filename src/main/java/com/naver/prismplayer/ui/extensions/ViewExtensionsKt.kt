/*
 * View helpers for list item spacing, fitting a TextView to its text, fade and slide animations,
 * activity lookup, recursive search by type, hit testing, Picasso image loading and one-shot
 * vibration. The two fade functions differ. fade(alpha) drives the view's ViewPropertyAnimator.
 * fade(visibility, ...) runs an AlphaAnimation and sets the visibility itself, after cancelling
 * any Animation already on the view. fadeVisibility only forwards to that second form.
 */
package com.naver.prismplayer.ui.extensions

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Rect
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.ui.utils.dpToPx
import com.squareup.picasso.Picasso
import kotlin.math.ceil

fun RecyclerView.addItemDecoration(spacing: Float, edgeSpacing: Float) {
    // Each item gets half the spacing on its inner sides, so two neighbours together leave the
    // full gap: 8 dp gives 4 dp per side.
    val innerPx = context.resources.displayMetrics.dpToPx(spacing / 2)
    val edgePx = context.resources.displayMetrics.dpToPx(edgeSpacing)
    // Clears every existing decoration first, so calling this again replaces the spacing instead
    // of adding to it.
    clearItemDecoration()
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.layoutManager?.getPosition(view)
            // The first item gets edge spacing on its left. A single-item list takes this branch,
            // so its right side gets only the inner spacing. Without a layout manager, position is
            // null and the item falls to the last branch.
            if (position == 0) {
                outRect.left = edgePx
                outRect.right = innerPx
            } else if (parent.adapter != null && position == parent.adapter!!.itemCount - 1) {
                outRect.left = innerPx
                outRect.right = edgePx
            } else {
                outRect.left = innerPx
                outRect.right = innerPx
            }
        }
    })
}

fun RecyclerView.clearItemDecoration() {
    // Removes from the highest index down, so removing one decoration does not shift the indices
    // still to be visited.
    for (i in (itemDecorationCount - 1) downTo 0) {
        removeItemDecorationAt(i)
    }
}

fun TextView.compareAndSetText(text: String) {
    // Without ellipsizing, the layout width is set to the measured text width, rounded up. This
    // happens only when that width is positive and differs from the current one, which avoids
    // needless layout passes.
    if (ellipsize == null) {
        val width = ceil(paint.measureText(text)).toInt()
        if (width > 0 && layoutParams.width != width) {
            val params = layoutParams
            params.width = width
            layoutParams = params
        }
    }
    // Assigns the text only if it changed.
    if (this.text != text) {
        this.text = text
    }
}

fun View.fade(alpha: Float) {
    animate().apply {
        // Cancels any running property animation so the new alpha target starts from the current
        // value.
        cancel()
        alpha(alpha)
    }.start()
}

fun View.fade(visibility: Int, duration: Long, callback: (() -> Unit)? = null) {
    (animation)?.setAnimationListener(null)
    animation?.cancel()
    clearAnimation()

    // A zero or negative duration applies the visibility and calls the callback right away, with
    // no animation.
    if (duration <= 0L) {
        this.visibility = visibility
        callback?.invoke()
    } else {
        // When hiding, the view stays visible while it fades out. When showing, it is made visible
        // before it fades in.
        val animation = if (visibility != View.VISIBLE) {
            AlphaAnimation(1f, 0f)
        } else {
            this.visibility = visibility
            AlphaAnimation(0f, 1f)
        }
        animation.apply {
            this.duration = duration
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    // Only a hide applies the visibility at the end, because a show has already
                    // set it.
                    if (visibility != View.VISIBLE) {
                        this@fade.visibility = visibility
                    }
                    callback?.invoke()
                }

                override fun onAnimationStart(p0: Animation?) {
                }
            })
        }
        startAnimation(animation)
    }
}

fun View.findActivity(): Activity? {
    var context = context
    // Walks through the chain of wrapped contexts until it reaches an Activity. It returns null
    // when the chain ends first.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }

    return null
}

@Suppress("UNCHECKED_CAST")
fun <T : View> ViewGroup.getViewsByType(type: Class<T>): List<T> {
    val views = mutableListOf<T>()
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        // Depth-first search: matches inside a child group are added before the group itself.
        if (view is ViewGroup) {
            views.addAll(view.getViewsByType(type))
        }
        if (type.isInstance(view)) {
            views.add(type.cast(view) as T)
        }
    }
    // Returns a read-only copy, not the working list.
    return views.toList()
}

fun View.isInbound(x: Int, y: Int): Boolean {
    // A view that has not been measured yet counts every point as inside.
    if (width == 0 && height == 0) return true
    return Rect().apply { getHitRect(this) }.contains(x, y)
}

fun View.isInbound(e: MotionEvent) = isInbound(e.x.toInt(), e.y.toInt())

fun ImageView.loadImage(uri: Uri?) {
    // Null and empty URIs are skipped, so the image view keeps its current drawable.
    if (uri != null && uri != Uri.EMPTY) {
        Picasso.get().load(uri).into(this, null)
    }
}

fun View.translateY(up: Boolean, yDelta: Float, duration: Long) {
    animate().apply {
        translationYBy(if (up) yDelta else 0f)
        // The last target set is translationY: 0 when moving up, yDelta when moving down. The
        // animator starts on its own without an explicit start call.
        translationY(if (up) 0f else yDelta)
        this.duration = duration
    }
}

fun Vibrator.vibrateOneShot(duration: Long) {
    // VibrationEffect exists only above N_MR1, that is, API 26 and later. Older devices use the
    // deprecated duration-only call.
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
        vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        @Suppress("DEPRECATION")
        vibrate(duration)
    }
}

fun fadeVisibility(view: View, visibility: Int, duration: Long, callback: (() -> Unit)? = null) =
    view.fade(visibility, duration, callback)
