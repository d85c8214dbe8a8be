/*
 * Implements PlayerConfig for one service from three constructor values: the application, the
 * service id and a name that doubles as the user agent. Most getters delegate to
 * PlayerConfig.DefaultImpls, while analytics trackers, headers and the log listener are fixed as
 * empty or null, and the timeout is fixed at 8 seconds. Because the class is open, a service's
 * subclass can replace any of these answers. InstalledPlayer takes its serviceId from this type
 * when it is the config it wraps.
 */
package com.naver.prismplayer

import android.app.Application
import com.naver.prismplayer.analytics.AnalyticsSink
import com.naver.prismplayer.player.PlayerFactory
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * A service's player setup on the player's defaults ([PlayerConfig.DefaultImpls]): the service's
 * application, its id (the installed player's [InstalledPlayer.serviceId]) and its name, which is
 * also the user agent of its media requests. A service's config overrides what it sets otherwise.
 */
open class DefaultPlayerConfig(
    private val application: Application,
    val serviceId: Int,
    private val name: String,
) : PlayerConfig {
    override fun getApplication(): Application = application
    override fun getName(): String = name
    /**
     * The name string is also used as the user agent, so renaming the service changes the agent
     * sent with its requests.
     */
    override fun getUserAgent(): String = name
    override fun getPlayerFactory(): PlayerFactory = PlayerConfig.DefaultImpls.getPlayerFactory(this)
    override fun getEngineFactory(): PrismPlayerApi.Factory = PlayerConfig.DefaultImpls.getEngineFactory(this)
    override fun getAnalyticsTrackers(): Map<Int, AnalyticsSink> = emptyMap()
    override fun getDrmConfig(): Drm.Config? = PlayerConfig.DefaultImpls.getDrmConfig(this)
    override fun getHeaders(): Map<String, String>? = null
    override fun getExtra(): String? = PlayerConfig.DefaultImpls.getExtra(this)
    override fun isDebug(): Boolean = PlayerConfig.DefaultImpls.isDebug(this)
    override fun getLogListener(): ((LogEntry) -> Unit)? = null
    override fun getClientId(): String? = PlayerConfig.DefaultImpls.getClientId(this)
    override fun getApiKey(): String? = PlayerConfig.DefaultImpls.getApiKey(this)
    override fun getEndpoint(): String? = PlayerConfig.DefaultImpls.getEndpoint(this)
    override fun getCacheKey(): String? = PlayerConfig.DefaultImpls.getCacheKey(this)
    override fun getTimeoutMillis(): Int = 8_000
}
