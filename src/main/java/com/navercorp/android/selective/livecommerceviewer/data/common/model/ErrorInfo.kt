/*
 * Maps a failed API call to one of a few shared dialog descriptions. from() picks a constant by
 * status code, and each LiveType reads its texts from string resources on every property access,
 * so nothing is fixed when the constant is built.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog.Builder.ButtonLayout
import error.HttpStatus
import error.RetrofitError
import res.R

/**
 * An error the viewer shows in a dialog: [liveType] holds the dialog's texts (none shows no
 * dialog), and a login-required error offers login instead of closing the viewer.
 */
data class ErrorInfo(val liveType: LiveType?, private val loginRequired: Boolean = false) {

    fun isLoginRequired(): Boolean = loginRequired

    /** The texts of an error dialog, as string resources. */
    class LiveType(private val titleId: Int, private val messageId: Int? = null) {
        /**
         * Resolved on each read, not cached, so the text follows the current resources.
         */
        val title: String get() = ResourceUtils.getString(titleId)
        /**
         * Null when no messageId was given, as in SERVICE_ERROR, so that dialog shows only a
         * title.
         */
        val message: String? get() = messageId?.let { ResourceUtils.getString(it) }
        val subtitle: String? get() = null
        val positiveText: String get() = ResourceUtils.getString(R.string.message_dialog_confirm)
        val negativeText: String get() = ResourceUtils.getString(R.string.closeLabel)
        /**
         * Every dialog offers both confirm and close.
         */
        val buttonLayout: ButtonLayout get() = ButtonLayout.DOUBLE
    }

    companion object {
        val SERVICE_ERROR = ErrorInfo(LiveType(R.string.shopping_live_error_temporary))
        val REPLAY_PREPARING_ERROR = ErrorInfo(LiveType(R.string.replay_preparing_error))
        val NETWORK_ERROR = ErrorInfo(LiveType(R.string.shopping_live_error_network, R.string.calredex_network_error_dialog_message))
        /**
         * Private, so a login-required error can come only from from() on a 401.
         */
        private val LOGIN_REQUIRED_ERROR = ErrorInfo(LiveType(R.string.login_required_message), loginRequired = true)

        /** The dialog of a failed API call: network failures, a 401 asks for login, the rest are service errors. */
        fun from(error: RetrofitError): ErrorInfo? = when {
            // Checked first, so a 401 always asks for login even if the call also timed out.
            error.statusCode == HttpStatus.UNAUTHORIZED.code -> LOGIN_REQUIRED_ERROR
            // The network-error code, an unknown host or a timeout all share one network dialog;
            // any other code, such as 500, falls through to SERVICE_ERROR.
            error.statusCode == HttpStatus.NETWORK_ERROR.code || error.statusCode == HttpStatus.UNKNOWN_HOST.code || error.isTimeout() -> NETWORK_ERROR
            else -> SERVICE_ERROR
        }
    }
}
