/*
 * Checks requestExternalTokenIfExternalTokenError. On a 401 it asks the host's
 * CalreDexEventListener for a token, and when the host returns a non-null token it becomes
 * accessToken and the retry block runs. Other status codes ask nothing. The counters record how
 * often the host was asked and how often the request ran again.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import error.HttpStatus
import error.RetrofitError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class CalreDexViewerExternalTokenManagerTest {

    private var asked = 0
    private var retried = 0
    /**
     * The token the host listener returns; the first test sets it to null to check the no-token
     * path.
     */
    private var newToken: String? = "token2"

    private val host = object : CalreDexEventListener {
        override fun onExternalTokenRequested(onTokenReceived: (String?, Long?) -> Unit) {
            asked++
            onTokenReceived(newToken, 99L)
        }
    }

    /**
     * The configs and the stored token are global, so each test restores both to keep the tests
     * independent.
     */
    @After
    fun reset() {
        ShoppingLiveViewerSdkConfigsManager.configs = CalreDexSolutionConfigs()
        CalreDexViewerExternalTokenManager.externalTokenInfo = null
    }

    private fun request(statusCode: Int) = CalreDexViewerExternalTokenManager.requestExternalTokenIfExternalTokenError(
        RetrofitError(statusCode = statusCode, message = "")
    ) { retried++ }

    @Test
    fun aRefusedTokenIsRenewedByTheHostAndTheRequestRunsAgain() {
        ShoppingLiveViewerSdkConfigsManager.configs = CalreDexSolutionConfigs().apply { setCalreDexEventListener(host) }

        request(HttpStatus.UNAUTHORIZED.code)

        assertEquals("token2", CalreDexViewerExternalTokenManager.accessToken)
        assertEquals(1, retried)

        newToken = null
        request(HttpStatus.UNAUTHORIZED.code)
        // With a null token from the host, the retry block does not run, so the count stays at
        // one.
        assertEquals(1, retried)
    }

    @Test
    fun otherErrorsAskForNoToken() {
        ShoppingLiveViewerSdkConfigsManager.configs = CalreDexSolutionConfigs().apply { setCalreDexEventListener(host) }

        request(500)

        assertEquals(0, asked)
        assertEquals(0, retried)
    }
}
