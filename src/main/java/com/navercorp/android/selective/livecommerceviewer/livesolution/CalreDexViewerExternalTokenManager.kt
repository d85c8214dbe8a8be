package com.navercorp.android.selective.livecommerceviewer.livesolution

/**
 * The access token that an external service hands the viewer for its user, and when it expires.
 */
object CalreDexViewerExternalTokenManager {

    class ExternalTokenInfo(val accessToken: String?, val tokenExpireMillis: Long?)

    var externalTokenInfo: ExternalTokenInfo? = null

    val accessToken: String? get() = externalTokenInfo?.accessToken

    fun isAccessTokenExpired(now: Long = System.currentTimeMillis()): Boolean {
        val expireMillis = externalTokenInfo?.tokenExpireMillis ?: return true
        return now >= expireMillis
    }
}
