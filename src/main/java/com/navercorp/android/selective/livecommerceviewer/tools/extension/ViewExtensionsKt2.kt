package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.graphics.Rect
import android.view.View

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
