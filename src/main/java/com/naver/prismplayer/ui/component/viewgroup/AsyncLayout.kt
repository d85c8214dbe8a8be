/*
 * Replaces its content with a newly inflated layout and then signals the caller, who can then look
 * up the new views.
 */
package com.naver.prismplayer.ui.component.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * A place in the player view for a layout made later: [inflate] puts the layout in as its one
 * child and then calls back, so a binding can be made over it.
 */
open class AsyncLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun inflate(@LayoutRes layoutId: Int, onInflated: () -> Unit) {
        // Clearing first keeps only one inflated child when inflate is called again.
        removeAllViews()
        // attachToRoot is true, so the inflated views are already children when onInflated runs.
        LayoutInflater.from(context).inflate(layoutId, this, true)
        onInflated()
    }
}
