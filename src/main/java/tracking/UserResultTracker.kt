/*
 * Logs a viewer's user result id, and clears the user result kept in the shared SDK configs.
 */
package tracking

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import logging.Logger

/**
 * The viewer user result of a session (`v1/users`): when the viewer closes, its id is reported to
 * the log, then the result is dropped so that the next viewer asks for its own.
 */
object UserResultTracker {
    private const val TAG = "UserResultTracker"

    fun report(userResultId: String?) {
        // A null or empty id logs nothing.
        if (userResultId.isNullOrEmpty()) return
        Logger.i(TAG, "$TAG > report > userResultId:$userResultId")
    }

    fun reset() {
        // Any later reader of the shared field sees null until something sets it again.
        ShoppingLiveViewerSdkConfigsManager.userResult = null
    }
}
