/*
 * Wraps a product detail with its status, viewer type and optional replay index data, and reports
 * whether a replay index time is set.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.nullIfNegative
import live.product.shortform.ZaltaNiaStatus
import live.product.shortform.ProductDetail

data class CalreDexViewerProductInfo(
    val productItemDisplay: ProductDetail,
    val zaltaNiaStatus: ZaltaNiaStatus?,
    val viewerType: LiveViewerType,
    val replayExposedIndexTimeSec: Long? = null,
    val firstReplayExposedIndexProductFlag: Boolean? = null
) {
    val productItemDisplayRef: ProductDetail get() = productItemDisplay

    /**
     * True only when nullIfNegative on replayExposedIndexTimeSec gives a non-null value, which
     * lets callers tell whether a replay index time is present.
     */
    fun hasReplayExposedIndexTimeSec(): Boolean {
        return replayExposedIndexTimeSec.nullIfNegative() != null
    }
}
