/*
 * Holds the typed form of the remote player options: A/B test groups for low latency, log
 * settings, a meta policy, live settings, playback parameters per network with per-service
 * overrides, and security lists. abTest, log, dvaMetaPolicy and security are nullable, while live,
 * playback and playbackOverride are required. The companion supplies ready defaults for the log,
 * live and playback sections.
 */
package com.naver.prismplayer.api

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/**
 * Version 1 of the remote player options that GPOP serves (see [gpopOptionsOf]).
 */
data class OptionsV1(
    val abTest: AbTest?,
    val log: Log?,
    val dvaMetaPolicy: DvaMetaPolicy?,
    val live: Live,
    val playback: Playback,
    val playbackOverride: List<PlaybackParameterOverride>,
    val security: Security?
) {
    data class AbTest(val ull: List<LowLatency>) {
        data class LowLatency(val serviceId: Int, val serviceName: String?, val group: List<Group>) {
            data class Group(
                val groupId: IntArray?,
                val liveLatency: String,
                val warnInterval: Long?,
                val bufferingCount: Int?,
                val bufferingDuration: Long?
            )
        }
    }

    /** Buffering events a service may have before they are logged; a null serviceId is for all. */
    data class BufferingThreshold(val serviceId: Int?, val bufferingCount: Int)

    data class DvaMetaPolicy(val metaBaseUrl: String?, val awaitTimeSeconds: Long?)

    data class Live(val callIntervalAtStarting: Int)

    data class Log(
        val observableUser: List<String>,
        val bufferingThreshold: List<BufferingThreshold>,
        val neloQoe: Boolean,
        val deviceInfoLog: Boolean,
        val errorLogDenyList: List<String>
    )

    /**
     * The timeouts are in milliseconds, and DEFAULT_PLAYBACK fills them from ExoPlayer's defaults.
     */
    data class Playback(
        val wifi: PlaybackParameters,
        val cellular: PlaybackParameters,
        val connectionTimeoutMs: Long,
        val readTimeoutMs: Long
    )

    data class PlaybackParameters(
        val initialBitrate: Long,
        val initialResolution: Int,
        val maxResolution: Int,
        val defaultResolution: Int
    )

    /**
     * Every value may be null, unlike in PlaybackParameters, so one entry can carry only some of
     * the four settings for the service it names.
     */
    data class PlaybackParameterOverride(
        val serviceId: Int,
        val serviceName: String?,
        val initialBitrate: Long?,
        val initialResolution: Int?,
        val maxResolution: Int?,
        val defaultResolution: Int?
    )

    data class Security(val screenRecorder: List<String>)

    companion object {
        val DEFAULT_LIVE = Live(callIntervalAtStarting = 2)
        val DEFAULT_LOG = Log(emptyList(), emptyList(), neloQoe = false, deviceInfoLog = false, errorLogDenyList = emptyList())
        /**
         * All four values are zero, and the same instance serves as both wifi and cellular in
         * DEFAULT_PLAYBACK.
         */
        val DEFAULT_PARAMS = PlaybackParameters(0L, 0, 0, 0)
        /**
         * Takes DefaultHttpDataSource's default connect and read timeouts, widened from Int to
         * Long.
         */
        val DEFAULT_PLAYBACK = Playback(
            DEFAULT_PARAMS,
            DEFAULT_PARAMS,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS.toLong(),
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS.toLong()
        )
    }
}
