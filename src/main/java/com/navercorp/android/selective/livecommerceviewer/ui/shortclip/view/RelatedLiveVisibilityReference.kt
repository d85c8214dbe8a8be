/*
 * Adapts a ShortClipFragment into a Boolean callback that forwards each call to its
 * setRelatedLiveVisibility.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.view

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [ShortClipFragment.setRelatedLiveVisibility].
 */
internal class RelatedLiveVisibilityReference(receiver: ShortClipFragment) : FunctionReferenceImpl(1, receiver, ShortClipFragment::class.java, "setRelatedLiveVisibility", "setRelatedLiveVisibility(Z)V", 0), (Boolean) -> Any? {
    /**
     * Casts the stored receiver back; the (Z)V signature marks a void method, so Unit is returned.
     */
    override fun invoke(p0: Boolean) = (this.receiver as ShortClipFragment).setRelatedLiveVisibility(p0)
}
