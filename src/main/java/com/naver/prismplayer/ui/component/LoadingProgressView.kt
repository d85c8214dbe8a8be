/*
 * A plain ProgressBar that is switched to indeterminate mode when it is built, so it spins without
 * a progress value.
 */
package com.naver.prismplayer.ui.component

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The spinner a view shows while what it shows is loading. */
open class LoadingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ProgressBar(context, attrs, defStyleAttr) {
    init {
        // Set after the super constructor has read the attributes, so it holds even when the
        // layout XML says otherwise.
        isIndeterminate = true
    }
}
