package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.analytics.ProductStatus

internal class AbrUpdater(
    private val status: ProductStatus
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        // When no video quality is known, ABR is reported as false instead of being left unset.
        event.abr(status.videoQuality()?.isAdaptive() ?: false)
    }
}
