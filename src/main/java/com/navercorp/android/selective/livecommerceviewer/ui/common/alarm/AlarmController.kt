/*
 * Turns alarm alert info into dialogs or toasts for a host fragment. Each dialog is shown on that
 * fragment's child fragment manager, and the context is read from the fragment at call time.
 * showAlarmAlert picks the path by alarm type. Dialog callbacks log analytics events through
 * LayerLogger, then report back through calls such as updateFlags, onReset, onDismiss, setEnabled
 * and applyCommand. Channel taps open either a modal web view or a delayed ChannelOpenRequest,
 * depending on whether the viewer runs externally.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import analytics.AnalyticsEvent
import logging.Logger
import resources.ChatStrings
import databinding.NotificationSettingContentBinding

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.LiveDialogs
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo

/**
 * 알림 UI 및 권한 검증, 이벤트 처리 등을 담당하는 컨트롤러 클래스입니다.
 */
internal class AlarmController(
    private val fragment: Fragment,
    private val alarmViewModel: AlarmListener,
) : AlarmListener by alarmViewModel {
    companion object {
        private val TAG = AlarmController::class.java.simpleName
    }

    /**
     * Read on every access, so it always reflects the fragment's current child manager; per
     * Fragment's contract, reading it while the fragment is not attached throws.
     */
    val childFragmentManager: FragmentManager
        get() = fragment.childFragmentManager

    /**
     * Null while the fragment is detached; the dialog builders below return early in that case and
     * show nothing.
     */
    val hostContext: Context?
        get() = fragment.context

    /**
     * Returns DialogHelper.checkPermission's result, and the lambda shows the permission message
     * through showMessage; the alarm-on dialog updates flags only when this returns false.
     */
    private fun runPermissionCheck(): Boolean {
        return DialogHelper.checkPermission {
            showMessage(
                ResourceUtils.getString(
                    ChatStrings.StringResIds.alarm_permission_message
                )
            )
        }
    }

    private fun handleChannelClick(url: String?, isCouponAlarm: Boolean = false) {
        // Logged before the url is checked, so the click event is sent even when nothing opens.
        LayerLogger.sendEventsForStatus(AnalyticsEvent.ALARM.channelClick(isCouponAlarm), secondaryEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_PROFILE, tertiaryEvent = AnalyticsEvent.LIVE_SHORT_CLIP_PROFILE)

        // Null, empty or whitespace-only urls only produce a debug log.
        if (url.isNullOrBlank()) {
            Logger.d(TAG, "$TAG > onClickAlarmDialogChannel() > url:\"$url\"")
            return
        }

        // External viewers get a modal web view; otherwise a ChannelOpenRequest with a 100 ms
        // delay goes to handleEvent.
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            showWebView(ModalWebViewRequestInfo(url = url))
        }
        else {
            handleEvent(ChannelOpenRequest(url, delayMillis = 100L))
        }
    }

    private fun showAlarmOnDialog(info: CalreDexViewerAlarmAlertInfo) {
        // Coupon-modal alarms share this dialog, but every analytics event carries this flag:
        // ALARM_ON_FROM_COUPON_MODAL gives true, plain ALARM_ON gives false.
        val isCouponAlarm = info.alarmType == AlarmType.ALARM_ON_FROM_COUPON_MODAL
        // Null texts become empty strings before they reach the builder.
        val title = info.title.orEmpty()
        val message = info.message.orEmpty()
        val channelUrl = info.channelUrl.orEmpty()
        // With no context the method returns after reading the fields, and nothing is shown.
        val context = hostContext ?: return
        val dialog = LiveDialogs.buildNotificationDialog(
            context = context,
            primaryText = title,
            secondaryText = message,
            channelId = channelUrl,
            isNotificationOn = info.isNotificationEnabled,
            isNightNotificationOn = info.isNightNotificationEnabled,
            onClickChannel = { url -> handleChannelClick(url, isCouponAlarm) },
            onNotificationClick = { LayerLogger.sendEventsForStatus(AnalyticsEvent.ALARM.off(isCouponAlarm), secondaryEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_ALARM_OFF, tertiaryEvent = AnalyticsEvent.LIVE_SHORT_CLIP_ALARM_OFF) },
            onClickPositive = { isStartAlert, isReserveAlert ->
                LayerLogger.sendEventsForStatus(AnalyticsEvent.ALARM.toggle(isCouponAlarm), secondaryEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_ALARM_EVENT)
                if (runPermissionCheck().not()) {
                    // Argument order is reserve flag first, then start flag, the reverse of the
                    // lambda's parameters.
                    updateFlags(isReserveAlert, isStartAlert, isCouponAlarm)
                }
            },
            onOptionChange = { checkStartAlert, checkReserveAlert ->
                if (checkReserveAlert == 0) {
                    LayerLogger.sendEventsForStatus(AnalyticsEvent.ALARM.on(checkStartAlert, isCouponAlarm), secondaryEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_ALARM_ON, tertiaryEvent = AnalyticsEvent.LIVE_SHORT_CLIP_ALARM_ON)
                }
            }
        )

        dialog.show(childFragmentManager)
    }

    /**
     * Unlike the alarm-on dialog, fields are passed without orEmpty, and channel clicks here are
     * always logged as non-coupon.
     */
    private fun showAlarmOffDialog(info: CalreDexViewerAlarmAlertInfo)  {
        val title = info.title
        val message = info.message
        val channelUrl = info.channelUrl
        val context = hostContext ?: return
        // Unsubscribe only logs; the positive button logs the alarm-off event and then calls
        // onReset.
        val dialog = LiveDialogs.buildChannelDialog(
            context = context,
            primaryText = title,
            secondaryText = message,
            channelId = channelUrl,
            isSubscribed = info.isNotificationEnabled,
            onClickChannel = { handleChannelClick(channelUrl) },
            onUnsubscribeClick = {
                LayerLogger.log(AnalyticsEvent.LIVE_ALERT_DELETE)
            },
            onPositiveClickListener = {
                LayerLogger.log(AnalyticsEvent.LIVE_ALERT_ALARM_OFF)
                onReset()
            }
        )

        dialog.show(childFragmentManager)
    }

    /**
     * 알림 구독 Dialog 생성하여 show().
     */
    private fun showNotificationSubscribeDialog() {
        // Built fresh on each call with one selectable option and two buttons; only the positive
        // button has a handler here.
        val dialog = InsertDialog.Builder()
            .setTitleRes(
                ChatStrings.StringResIds.notification_subscribe_title
            )
            .setMessage(
                ResourceUtils.getString(ChatStrings.StringResIds.notification_subscribe_description)
            ).setSelectMode(
                InsertDialog.Builder.SelectMode.MULTI_SELECT
            ).addItem(
                ResourceUtils.getString(ChatStrings.StringResIds.notification_subscribe_option)
            ).setButtonLayout(
                InsertDialog.Builder.ButtonLayout.DOUBLE
            ).setPositiveButton(
                ChatStrings.StringResIds.notification_subscribe_confirm,
            ) { _, requestDialog ->
                val selectedItems = requestDialog.items
                // Dismissal is reported before the enabled state.
                onDismiss()
                // True only when exactly one item is selected; a null or empty list gives
                // setEnabled(false).
                setEnabled(selectedItems?.size == 1)
            }
            .build()
        dialog.show(childFragmentManager)
    }

    /**
     * 알림 타입에 따라 Dialog를 show()하거나 토스트 메시지를 전달함.
     */
    fun showAlarmAlert(info: CalreDexViewerAlarmAlertInfo) {
        // COMPLETE types show no dialog: a non-null toastMessage goes to applyCommand, and a null
        // one does nothing. Types not listed are ignored.
        when (info.alarmType) {
            AlarmType.ALARM_ON -> showAlarmOnDialog(info)
            AlarmType.ALARM_ON_FROM_COUPON_MODAL -> showAlarmOnDialog(info)
            AlarmType.ALARM_ON_COMPLETE -> { info.toastMessage?.let { toast -> applyCommand(toast) } }
            AlarmType.ALARM_OFF -> showAlarmOffDialog(info)
            AlarmType.ALARM_OFF_COMPLETE -> { info.toastMessage?.let { toast -> applyCommand(toast) } }
            AlarmType.NOTIFICATIONS_SUBSCRIBE_ON -> showNotificationSubscribeDialog()
            AlarmType.NOTIFICATIONS_SUBSCRIBE_ON_COMPLETE -> { info.toastMessage?.let { toast -> applyCommand(toast) } }
            else -> Unit
        }
    }

    /** Closes the alarm dialog this controller shows, if one is open. */
    fun dismissAlarmAlert() {
        (childFragmentManager.findFragmentByTag(InsertDialog.TAG) as? InsertDialog)?.dismissAllowingStateLoss()
    }

    fun showNotificationSettingDialog() {
        // The context captured here is the one later passed to the device notification settings,
        // so the dialog is skipped while detached.
        val context = hostContext ?: return
        val dialog = InsertDialog.Builder()
            .setIcon(ChatStrings.DrawableResIds.notification_setting_image)
            .setViewFactory { inflater, parentViewGroup ->
                val binding = NotificationSettingContentBinding.inflate(inflater, parentViewGroup, false)
                // Only the root view is used; inflating with attachToParent false leaves attaching
                // it to the dialog.
                binding.root
            }
            .setButtonLayout(InsertDialog.Builder.ButtonLayout.DOUBLE)
            .setPositiveButton(
                ChatStrings.StringResIds.notification_setting_shortcut,
            ) { _, _ ->
                ShoppingLiveViewerSdkConfigsManager.moveDeviceNaverNotificationSetting(context)
            }
            .build()
        dialog.show(childFragmentManager)
    }
}
