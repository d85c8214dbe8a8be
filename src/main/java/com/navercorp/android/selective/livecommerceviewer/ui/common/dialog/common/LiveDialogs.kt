/*
 * Builds the live viewer's modal dialogs on InsertDialog.Builder and wraps caller lambdas in the
 * builder's click listeners. The channel and notification dialogs are returned unshown, so the
 * caller must show them. The error, message, lounge and chat-report dialogs are shown at once on
 * the FragmentManager passed in. Nullable texts and ids become empty strings, and string resources
 * are picked from boolean state. The chat-report dialog also logs analytics clicks through
 * ClickLogger and is skipped entirely when the SDK config turns chat reporting off.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common

import analytics.AnalyticsEvent
import android.content.Context
import androidx.fragment.app.FragmentManager
import chat.live.LiveChatResult
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils.getFormattedString
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils.getString
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog.Builder.ButtonLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog.Builder.ItemType
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog.Builder.SelectMode
import res.R

/**
 * Holds no state: each call starts a fresh InsertDialog.Builder, so nothing carries over between
 * dialogs.
 */
object LiveDialogs {

    /**
     * The returned dialog is not shown yet. isSubscribed only chooses the message resource. The
     * listener given to applyDefaults calls onUnsubscribeClick only when it is non-null, while the
     * positive button always calls onPositiveClickListener.
     */
    fun buildChannelDialog(
        context: Context,
        primaryText: String?,
        secondaryText: String?,
        channelId: String?,
        isSubscribed: Boolean,
        onClickChannel: (String) -> Unit,
        onUnsubscribeClick: (() -> Unit)? = null,
        onPositiveClickListener: () -> Unit,
    ): InsertDialog {
        // Null primaryText or secondaryText is shown as an empty string rather than failing.
        return InsertDialog.Builder()
            .setItemType(ItemType.CHANNEL)
            .setPrimaryText(primaryText ?: "")
            .setSecondaryText(secondaryText ?: "")
            .addChannelItem(useInfoIcon = true) {
                // A null channelId reaches onClickChannel as "", so callers must handle an empty
                // id.
                onClickChannel(channelId ?: "")
            }
            .setTitle(
                context.getString(R.string.request_unsubscribe_title),
                context.getString(
                    if (isSubscribed)
                        R.string.request_unsubscribe_message_subscribed
                    else
                        R.string.request_unsubscribe_message
                )
            )
            .setButtonLayout(ButtonLayout.DOUBLE)
            .applyDefaults(
                onClickListener = { _, _ ->
                    onUnsubscribeClick?.invoke()
                },
            )
            .setPositiveButton(
                R.string.request_unsubscribe_confirm, true,
                onClickListener = { _, _ -> onPositiveClickListener.invoke() },
            )
            .build()
    }

    /**
     * Returns an unshown multi-select dialog with two options: the smart-notification item starts
     * checked and the night item does not. On confirm, onClickPositive receives which of the two
     * labels appear in dialog.items. onOptionChange is handed to the builder as its option
     * callback, and may be null.
     */
    fun buildNotificationDialog(
        context: Context,
        primaryText: String?,
        secondaryText: String?,
        channelId: String?,
        isNotificationOn: Boolean,
        isNightNotificationOn: Boolean,
        onClickChannel: (String) -> Unit,
        onNotificationClick: (() -> Unit)? = null,
        onClickPositive: (Boolean, Boolean) -> Unit,
        onOptionChange: ((Boolean, Int) -> Unit)? = null,
    ): InsertDialog {
        val titleRes =
            if (isNotificationOn) R.string.subscribe_title_notification_on else R.string.subscribe_title
        // With both flags false contentRes is null, so the title gets no content. With either flag
        // true, for example notifications off but night on, the description is shown.
        val contentRes =
            if (isNotificationOn || isNightNotificationOn) R.string.subscribe_description else null
        val smartNotiRes = R.string.subscribe_smart_noti_accepted
        val nightNotiRes = R.string.subscribe_night_accepted
        // Both the title and the positive label depend only on isNotificationOn, not on the night
        // flag.
        val positiveRes =
            if (isNotificationOn) R.string.subscribe_positive_notification_on else R.string.subscribe_positive
        val title = context.getString(titleRes)
        val content = if (contentRes != null) {
            context.getString(contentRes)
        } else null
        // The labels are resolved once because the positive-button loop matches item keys against
        // these same strings.
        val smartNoti = context.getString(smartNotiRes)
        val nightNoti = context.getString(nightNotiRes)
        val positive = context.getString(positiveRes)

        return InsertDialog.Builder()
            .setItemType(ItemType.CHANNEL)
            .setPrimaryText(primaryText ?: "")
            .setSecondaryText(secondaryText ?: "")
            .addChannelItem(useInfoIcon = true) {
                onClickChannel.invoke(channelId ?: "")
            }
            .setOptionCallback(onOptionChange)
            .setTitle(title, content)
            .setSelectMode(SelectMode.MULTI_SELECT)
            .addCheckItem(smartNoti, true)
            .addItem(nightNoti)
            .setButtonLayout(ButtonLayout.DOUBLE)
            .applyDefaults(
                onClickListener = { view, dialog ->
                    onNotificationClick?.invoke()
                },
            )
            .setPositiveButton(positive, true) { _, dialog ->
                val helper = dialog.items ?: return@setPositiveButton
                // Both flags start false, so a label missing from dialog.items stays false. If
                // dialog.items is null the listener returns without calling onClickPositive at
                // all.
                var isSmartNoti = false
                var isNightNoti = false
                for (item in helper) {
                    // Items are matched by label text. If both labels resolved to the same text,
                    // only the night flag would be set.
                    val key = item.key
                    if (key == nightNoti) {
                        isNightNoti = true
                    } else if (key == smartNoti) {
                        isSmartNoti = true
                    }
                }
                // The night flag comes first. For example, only the smart item selected gives
                // (false, true).
                onClickPositive.invoke(isNightNoti, isSmartNoti)
            }
            .setCheckable(isNotificationOn)
            .build()
    }

    /**
     * Shows the dialog only when error.liveType is non-null. Otherwise it returns without showing
     * anything and without calling either callback. The subtitle, title, message, button layout
     * and button labels all come from that liveType.
     */
    fun showErrorDialog(
        fragmentManager: FragmentManager,
        error: ErrorInfo,
        onNegativeClickListener: () -> Unit,
        onPositiveClickListener: () -> Unit,
    ) {
        val type = error.liveType ?: return
        InsertDialog.Builder()
            .setSecondaryText(type.subtitle)
            .setTitle(type.title, type.message)
            .setButtonLayout(type.buttonLayout)
            .setPositiveButton(type.positiveText, false) { _, _ ->
                onPositiveClickListener.invoke()
            }
            .setNegativeButton(type.negativeText) { _, _ ->
                onNegativeClickListener.invoke()

            }
            .build()
            .show(fragmentManager)
    }

    /**
     * Passes the default body text, so the message dialog also receives the icon.
     */
    fun showDefaultDialog(
        fragmentManger: FragmentManager,
        onPositiveClickListener: () -> Unit,
    ) {
        showMessageDialog(
            fragmentManger,
            getString(R.string.message_dialog_default_body),
            onPositiveClickListener,
        )
    }

    /**
     * Shows a single-button dialog with a title. The icon is added only when bodyText matches the
     * default body string by content. For example, a call through showDefaultDialog gets the icon,
     * while any other text does not.
     */
    fun showMessageDialog(
        fragmentManger: FragmentManager,
        bodyText: String,
        onPositiveClickListener: () -> Unit,
    ) {
        // Resolved here only for the comparison that decides the icon.
        val defaultMessage = getString(R.string.message_dialog_default_body)
        InsertDialog.Builder()
            .setTitleRes(R.string.message_dialog_title)
            .setMessage(bodyText)
            .setButtonLayout(ButtonLayout.SINGLE_CONTAINED_CLOSE)
            .setPositiveButton(
                R.string.message_dialog_confirm,
                onClickListener = { _, _ -> onPositiveClickListener.invoke() },
            )
            .applyDefaults()
            .let {
                // let keeps the builder chain going and returns the builder unchanged when the
                // text differs from the default.
                if (bodyText == defaultMessage) it.setIcon(R.drawable.message_dialog_icon, 6) else it
            }
            .build()
            .show(fragmentManger)
    }

    /**
     * 라운지 가입 안내 다이얼로그
     * */
    fun showLoungeDialog(
        fragmentManager: FragmentManager,
        loungeName: String,
        onRegisterClickListener: () -> Unit,
        onLookAroundLounge: () -> Unit,
        onCancelClickListener: () -> Unit,
    ) {
        // loungeName is inserted into the format resource with String.format. The two button items
        // both dismiss the dialog after running their callback, and the cancel action is the
        // negative button.
        InsertDialog.Builder()
            .setSecondaryText(getString(R.string.lounge_dialog_subtitle))
            .setMessage(String.format(getString(R.string.lounge_dialog_message_format), loungeName))
            .setButtonLayout(ButtonLayout.STACK_CLOSE)
            .setNegativeButton(getString(R.string.lounge_dialog_cancel)) { _, _ ->
                onCancelClickListener.invoke()
            }
            .addButtonItem(
                label = getString(R.string.lounge_dialog_register),
                leftIcon = R.drawable.lounge_register_icon,
                foregroundColor = R.color.lounge_register_text,
                onClickListener = { _, _ ->
                    onRegisterClickListener.invoke()
                },
                autoDismiss = true,
            )
            .addButtonItem(
                label = getString(R.string.lounge_dialog_look_around),
                leftIcon = R.drawable.lounge_look_around_icon,
                foregroundColor = R.color.lounge_look_around_text,
                onClickListener = { _, _ ->
                    onLookAroundLounge.invoke()
                },
                autoDismiss = true,
            )
            .build()
            .show(fragmentManager)
    }

    /**
     * Does nothing when chat reporting is turned off in the SDK config. The message fills nickname
     * and message, using "" for nulls. Confirming runs onClickOk before logging the Y event. The
     * applyDefaults listener logs the N event. Each log call also passes a replay-mode event.
     */
    fun showChatReportDialog(
        result: LiveChatResult,
        childFragmentManager: FragmentManager,
        onClickOk: () -> Unit,
    ) {
        if (!ShoppingLiveViewerSdkUiConfigsManager.isChatReportEnable()) return
        // This dialog is only reached after the config check has passed.
        InsertDialog.Builder()
            .setTitleRes(R.string.chat_report_header)
            .setTitle(
                getString(R.string.chat_report_title),
                getFormattedString(
                    R.string.chat_report_message_format,
                    result.nickname ?: "",
                    result.message ?: ""
                )
            )
            .setButtonLayout(ButtonLayout.DOUBLE)
            .setPositiveButton(
                R.string.chat_report_confirm,
                onClickListener = { _, _ ->
                    onClickOk()
                    ClickLogger.logClick(
                        AnalyticsEvent.LIVE_LIVE_CHAT_REPORT_Y,
                        replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_CHAT_REPORT_Y,
                    )
                }
            )
            .applyDefaults(
                onClickListener = { _, _ ->
                    ClickLogger.logClick(
                        AnalyticsEvent.LIVE_LIVE_CHAT_REPORT_N,
                        replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_CHAT_REPORT_N,
                    )
                }
            )
            .build()
            .show(childFragmentManager)
    }
}
