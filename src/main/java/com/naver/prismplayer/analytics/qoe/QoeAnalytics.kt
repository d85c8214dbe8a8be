/*
 * Bundles QoE reporting into a single analytics listener. The constructor builds a composite from
 * an optional snapshot collector and a QoeAnalyticsImpl that is handed the same collector
 * instance, so both work on one shared collector.
 */
package com.naver.prismplayer.analytics.qoe

import android.content.Context
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.analytics.AnalyticsListenerComposite
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * When sid is omitted, it is read from PrismPlayerApi.player at construction. Passing null for the
 * collector leaves only the impl in the composite, because listOfNotNull drops it.
 */
class QoeAnalytics @JvmOverloads constructor(
    context: Context,
    age: Int? = null,
    gender: String? = null,
    stid: String? = null,
    bCookie: String? = null,
    sid: Int = PrismPlayerApi.player.serviceId,
    apiStage: MediaApi.ApiStage = MediaApi.ApiStage.RELEASE,
    overridePolicyApiUri: String? = null,
    incrementalSnapshotCollector: QoeSnapshotCollector? = QoeSnapshotCollector()
) : AnalyticsListenerComposite(
    listOfNotNull<AnalyticsListener>(
        incrementalSnapshotCollector, QoeAnalyticsImpl(
            context,
            age,
            gender,
            stid,
            bCookie,
            sid,
            apiStage,
            overridePolicyApiUri,
            incrementalSnapshotCollector
        )
    )
) {
    companion object {
        internal val DEBUG: Boolean by lazy {
            Logger.isEnabled()
            false
        }
        internal val TRACE: Boolean by lazy {
            Logger.isEnabled()
            false
        }

        /**
         * Used as the request tag for both QoeApi calls.
         */
        internal const val TAG = "QoE"
    }
}
