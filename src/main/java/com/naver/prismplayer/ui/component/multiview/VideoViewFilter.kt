/*
 * Predicate that returns true exactly when the given View also implements VideoRenderer.
 */
package com.naver.prismplayer.ui.component.multiview

import android.view.View
import com.naver.prismplayer.video.VideoRenderer

internal object VideoViewFilter : (View) -> Boolean {
    override fun invoke(it: View) = it is VideoRenderer
}
