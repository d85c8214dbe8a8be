/*
 * Builds drawables in code: a rectangular GradientDrawable with an optional stroke and rounded
 * corners, StateListDrawables keyed on pressed, focused, selected and activated states, and a
 * RippleDrawable clipped by a rounded-rect mask. In both state-list builders the empty state set
 * is added last, because StateListDrawable uses the first entry whose states match.
 */
package com.naver.prismplayer.ui.utils

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape

fun createRoundRectDrawable(backgroundColor: Int, strokeColor: Int, strokeWidth: Int, cornerRadius: Float = 0f): Drawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // When the stroke colour equals the background colour, no stroke is set, so strokeWidth
        // has no effect in that case.
        if (strokeColor != backgroundColor) {
            setStroke(strokeWidth, strokeColor)
        }
        setCornerRadius(cornerRadius)
        setColor(backgroundColor)
    }
}

private fun createRippleMask(color: Int): Drawable {
    // The eight values are the x and y radii of the four outer corners, 3 px each; the null inset
    // and inner radii give a solid shape.
    return ShapeDrawable(RoundRectShape(
        floatArrayOf(3f, 3f, 3f, 3f, 3f, 3f, 3f, 3f),
        null, null
    )).apply {
        paint.color = color
    }
}

fun createStateListColor(normalColor: Int, activeColor: Int): StateListDrawable {
    val states = StateListDrawable()
    states.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(activeColor))
    states.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(activeColor))
    states.addState(intArrayOf(android.R.attr.state_activated), ColorDrawable(activeColor))
    // An empty state set matches every state, so it must come after the other entries or it would
    // hide them.
    states.addState(intArrayOf(), ColorDrawable(normalColor))
    return states
}

fun createStateListDrawable(
    normal: Drawable,
    pressed: Drawable? = null,
    focused: Drawable? = null,
    selected: Drawable? = null,
    activated: Drawable? = null
): StateListDrawable {
    return StateListDrawable().apply {
        // Insertion order sets priority: pressed beats focused, then selected, then activated. A
        // null drawable adds no entry for its state.
        pressed?.run { addState(intArrayOf(android.R.attr.state_pressed), this) }
        focused?.run { addState(intArrayOf(android.R.attr.state_focused), this) }
        selected?.run { addState(intArrayOf(android.R.attr.state_selected), this) }
        activated?.run { addState(intArrayOf(android.R.attr.state_activated), this) }
        addState(intArrayOf(), normal)
    }
}

fun createRippleDrawable(backgroundColor: Int, rippleColor: Int): Drawable {

    // The ColorDrawable is the resting content; the mask limits where the ripple draws.
    return RippleDrawable(
        ColorStateList.valueOf(rippleColor),
        ColorDrawable(backgroundColor),
        createRippleMask(rippleColor)
    )
}
