/*
 * Keeps one process-wide token record, which requests read through accessToken and
 * isAccessTokenExpired. On an unauthorized Retrofit error, the host's event listener is asked for
 * a new token. When it arrives, it replaces the record and can replay the failed request.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import error.RetrofitError

/**
 * The access token that an external service hands the viewer for its user, and when it expires.
 */
object CalreDexViewerExternalTokenManager {

    class ExternalTokenInfo(val accessToken: String?, val tokenExpireMillis: Long?)

    var externalTokenInfo: ExternalTokenInfo? = null

    val accessToken: String? get() = externalTokenInfo?.accessToken

    fun isAccessTokenExpired(now: Long = System.currentTimeMillis()): Boolean {
        // No record, or a record with no expiry time, counts as expired, so the answer is true.
        val expireMillis = externalTokenInfo?.tokenExpireMillis ?: return true
        // Expiry is inclusive: when now equals expireMillis, the token already counts as expired.
        return now >= expireMillis
    }

    /**
     * When [error] is a refused token, asks the host for a new one; once a token arrives it is
     * kept and [onTokenReceived] runs the failed request again. Other errors are left alone.
     */
    fun requestExternalTokenIfExternalTokenError(error: RetrofitError, onTokenReceived: () -> Unit) {
        if (!error.isUnauthorized()) return
        ShoppingLiveViewerSdkConfigsManager.configs.getCalreDexEventListener()
            ?.onExternalTokenRequested { accessToken, tokenExpireMillis ->
                externalTokenInfo = ExternalTokenInfo(accessToken, tokenExpireMillis)
                // A null or empty token is still stored, which replaces the old record, but the
                // failed request is not run again.
                if (!accessToken.isNullOrEmpty()) onTokenReceived()
            }
    }
}
