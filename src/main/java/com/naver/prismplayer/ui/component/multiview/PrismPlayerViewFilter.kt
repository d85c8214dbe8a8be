/*
 * Predicate that returns true exactly when the given ViewGroup is a PrismPlayerView instance.
 */
package com.naver.prismplayer.ui.component.multiview

import android.view.ViewGroup
import com.naver.prismplayer.ui.PrismPlayerView

internal object PrismPlayerViewFilter : (ViewGroup) -> Boolean {
    override fun invoke(it: ViewGroup) = it is PrismPlayerView
}
