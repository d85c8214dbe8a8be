/*
 * Builds and shows snack bar messages. Factories make messages by type, text picks the string to
 * show, and show() puts it on a Snackbar with an optional action, icon and offset. show() also
 * stores that bar's dismiss in ShoppingLiveCommonSnackBar.dismissAction, overwriting the previous
 * one, so only the most recently shown bar can be dismissed from there.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.google.android.material.snackbar.Snackbar
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.snackbar.ShoppingLiveCommonSnackBar
import res.R

/**
 * A short message for the user, shown as a snack bar over a view: a text, an optional icon and
 * an optional action. [type] tells which of the viewer's common messages it is when it has no
 * text of its own; a command of type [TYPE_NONE] without text dismisses what is shown.
 */
data class ToastMessage(
    val message: String? = null,
    val messageText: String? = message,
    @DrawableRes val iconResId: Int = -1,
    val actionText: String? = null,
    val onActionClicked: (() -> Unit)? = null,
    val bottomMarginDp: Int? = null,
    val type: Int = TYPE_NONE,
    val sessionKey: String? = null,
    val title: String? = null,
    val elapsedTime: String? = null,
    val displayType: Int = 0
) {

    /** The text to show: its own, else the one its type stands for, else none. */
    val text: String?
        get() = messageText ?: when (type) {
            // Reached only when messageText is null. Because messageText defaults to message, a
            // given message string wins over the type. TYPE_NONE and unknown types have no text,
            // so show() displays nothing for them.
            TYPE_ERROR, TYPE_API_ERROR, TYPE_INVALID_PARAMETER -> ResourceUtils.getString(R.string.shopping_live_error_temporary)
            TYPE_NETWORK_ERROR -> ResourceUtils.getString(R.string.shopping_live_error_network)
            TYPE_ALARM_ON -> ResourceUtils.getString(R.string.alarm_on_message)
            TYPE_ALARM_OFF -> ResourceUtils.getString(R.string.alarm_off_message)
            else -> null
        }

    /** The viewer's common dialog messages. */
    object DialogMessageFactory {
        /**
         * These set only a type and session key, so their text always comes from the type's
         * resource.
         */
        fun ofInvalidParameter() = ToastMessage(type = TYPE_INVALID_PARAMETER)
        fun ofApiError() = ToastMessage(type = TYPE_API_ERROR)
        fun ofAlarmOn(sessionKey: String?) = ToastMessage(type = TYPE_ALARM_ON, sessionKey = sessionKey)
        fun ofAlarmOff(sessionKey: String?) = ToastMessage(type = TYPE_ALARM_OFF, sessionKey = sessionKey)
    }

    companion object {
        /**
         * ERROR, API_ERROR and INVALID_PARAMETER all resolve to the same temporary-error text.
         */
        const val TYPE_NONE = 0
        const val TYPE_ERROR = 1
        const val TYPE_API_ERROR = 2
        const val TYPE_INVALID_PARAMETER = 3
        const val TYPE_NETWORK_ERROR = 4
        const val TYPE_ALARM_ON = 5
        const val TYPE_ALARM_OFF = 6

        /**
         * create and every alias below return a message with no text, only a type; createError and
         * its three aliases are identical.
         */
        fun create(type: Int = TYPE_NONE) = ToastMessage(type = type)
        fun defaultInstance() = create()
        fun createError() = create(TYPE_ERROR)
        fun createErrorToast() = createError()
        fun createErrorMessage() = createError()
        fun errorToast() = createError()
        fun createInvalidParameter() = create(TYPE_INVALID_PARAMETER)
        fun networkError() = create(TYPE_NETWORK_ERROR)

        /** Shows [message] over [view]; a message without text shows nothing. */
        fun show(message: ToastMessage, view: View?) {
            // Without text, or without a view, nothing is shown.
            val text = message.text ?: return
            view ?: return
            val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
            if (message.actionText != null) {
                snackbar.setAction(message.actionText) { message.onActionClicked?.invoke() }
            }
            // Only a positive resource id sets an icon, so the default -1 leaves the text without
            // a drawable.
            if (message.iconResId > 0) {
                snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                    ?.setCompoundDrawablesWithIntrinsicBounds(message.iconResId, 0, 0, 0)
            }
            // Lifts the bar by dp times density; for example, 16 dp at density 3.0 moves it up 48
            // px.
            message.bottomMarginDp?.let { dp ->
                snackbar.view.translationY = -dp * view.resources.displayMetrics.density
            }
            ShoppingLiveCommonSnackBar.dismissAction = snackbar::dismiss
            snackbar.show()
        }
    }
}
