/*
 * Turns on the service's notification setting through NaverNotificationSettingRequester. On
 * success it refreshes the push channel setting and may ask the caller to show the device
 * notification dialog. The requester is created lazily on first use, and calling clear() or
 * dispose() also creates it.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting

import android.content.Context
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import logging.Logger
import error.RetrofitError
import rx.observer.AutoDisposeSubscriber

class NaverNotificationSettingManager {
    private val tag = NaverNotificationSettingManager::class.java.simpleName
    private val requester by lazy { NaverNotificationSettingRequester() }

    fun requestNaverNotificationOn2(
        context: Context?,
        showDeviceNaverNotificationSettingDialog: () -> Unit,
    ) {
        // A null context means no request is sent and neither callback runs.
        context ?: return
        requester.requestNotificationSetting(object : AutoDisposeSubscriber<Unit>() {
            override fun onItem(item: Unit) {
                Logger.d(
                    tag,
                    "$tag > API 응답(성공) - requestNaverNotificationOn() \n" +
                        NaverNotificationSettingApiClient.describeApiRequest(),
                )

                with(ShoppingLiveViewerSdkConfigsManager) {
                    refreshPushChannelSettingIfNeeded(context)
                    // The dialog lambda runs only after a successful response and only when this
                    // check on the context passes; errors are only logged.
                    if (context.needToShowDeviceNaverNotificationSettingDialog()) {
                        showDeviceNaverNotificationSettingDialog()
                    }
                }
            }

            override fun onApiError(error: RetrofitError) {
                Logger.e(
                    tag,
                    "$tag > API 응답(실패) - requestNaverNotificationOn() \n" +
                        NaverNotificationSettingApiClient.describeApiRequest() +
                        ", \n==> error.message=${error.message}",
                    error.throwable,
                )
            }
        })
    }

    /**
     * Cancels pending requests but leaves the requester usable; dispose() ends it for good.
     */
    fun clear() {
        requester.clear()
    }

    fun dispose() {
        requester.dispose()
    }
}
