/*
 * Class-based view searches up and down the hierarchy.
 */
package com.naver.prismplayer.utils

import android.view.View

/** The nearest ancestor of this view that is a [type], or null. */
fun <T> View.findParentOfType(type: Class<T>): T? {
    // The search starts at the parent, so the view itself never matches.
    var parent = parent
    while (parent != null) {
        if (type.isInstance(parent)) return type.cast(parent)
        parent = parent.parent
    }
    return null
}

/** The first view of this view's tree (itself included) that is a [type], or null. */
fun <T> View.findChildOfType(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this !is android.view.ViewGroup) return null
    // Depth-first in child order: a deep match under an earlier child beats a shallow one under a
    // later child.
    for (i in 0 until childCount) getChildAt(i).findChildOfType(type)?.let { return it }
    return null
}
