/*
 * Pairs a failed request's error with a follow-up callback. When invoked, it passes both to the
 * external token manager, with the callback wrapped in an ExternalTokenRetryAction.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import error.RetrofitError

internal class ExternalTokenErrorHandler(
    private val error: RetrofitError,
    private val callback: () -> Unit
) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        CalreDexViewerExternalTokenManager.requestExternalTokenIfExternalTokenError(
            error,
            ExternalTokenRetryAction(callback)
        )
    }
}
