package com.naver.prismplayer.utils

import android.view.View

/** The nearest ancestor of this view that is a [type], or null. */
fun <T> View.findParentOfType(type: Class<T>): T? {
    var parent = parent
    while (parent != null) {
        if (type.isInstance(parent)) return type.cast(parent)
        parent = parent.parent
    }
    return null
}
