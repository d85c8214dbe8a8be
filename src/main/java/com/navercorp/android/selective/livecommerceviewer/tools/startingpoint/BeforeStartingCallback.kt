/*
 * Reports how the pre-start step ended. Only onStartingReady and onRetry must be implemented; the
 * other callbacks default to no-ops.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.startingpoint

import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import config.ConfigurationResponse

interface BeforeStartingCallback {
    fun onStartingReady()
    fun onStartingResponse(response: UserResult) {}
    fun onStartingError(response: ConfigurationResponse) {}
    fun onFailure(e: Throwable?) {}
    fun onRetry()
}
