package com.garnotra.ec.live.naver

import android.app.Application
import com.naver.prismplayer.DefaultEngineFactory
import com.naver.prismplayer.DefaultPlayerFactory
import com.naver.prismplayer.Drm
import com.naver.prismplayer.LogEntry
import com.naver.prismplayer.PlayerConfig
import com.naver.prismplayer.analytics.AnalyticsSink
import com.naver.prismplayer.player.PlayerFactory
import com.naver.prismplayer.player.PrismPlayerApi

/** The example host's player setup: the player's own default factories, as a host installs them. */
class ExamplePlayerConfig(private val application: Application) : PlayerConfig {
    override fun getApplication(): Application = application
    override fun getName(): String = "example"
    override fun getUserAgent(): String = "example"
    override fun getPlayerFactory(): PlayerFactory = DefaultPlayerFactory()
    override fun getEngineFactory(): PrismPlayerApi.Factory = DefaultEngineFactory()
    override fun getAnalyticsTrackers(): Map<Int, AnalyticsSink> = emptyMap()
    override fun getDrmConfig(): Drm.Config? = null
    override fun getHeaders(): Map<String, String>? = null
    override fun getExtra(): String? = null
    override fun isDebug(): Boolean = false
    override fun getLogListener(): ((LogEntry) -> Unit)? = null
    override fun getClientId(): String? = null
    override fun getApiKey(): String? = null
    override fun getEndpoint(): String? = null
    override fun getCacheKey(): String? = null
    override fun getTimeoutMillis(): Int = 8_000
}
