/*
 * Looks up the platform status bar height and adds it to a view's top padding and, optionally, to
 * its layout height.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import android.content.Context
import android.view.View

object StatusBarHelper {

    const val NOT_FOUND: Int = -1

    /**
     * getIdentifier returns 0 when the dimension is absent, so takeIf makes the height fall back
     * to 0.
     */
    fun getStatusBarHeight(context: Context): Int = context.resources.getIdentifier(
        "status_bar_height", "dimen", "android"
    ).takeIf {
        it > 0
    }?.let {
        context.resources.getDimensionPixelSize(it)
    } ?: 0

    fun applyStatusBarPadding(view: View): View = view.apply {
        val statusBarHeight = getStatusBarHeight(context = context)
        // Adds to the existing padding, so each call stacks: a top padding of 10 with a 72px bar
        // becomes 82.
        setPaddingRelative(paddingStart, paddingTop + statusBarHeight, paddingEnd, paddingBottom)
    }

    fun applyStatusBarInset(view: View, asHeight: Boolean): View = applyStatusBarPadding(view = view).apply {
        if (asHeight) {
            val statusBarHeight = getStatusBarHeight(context = context)
            val height = layoutParams.height + statusBarHeight
            layoutParams = layoutParams.apply {
                this.height = height
            }
        }
    }
}
