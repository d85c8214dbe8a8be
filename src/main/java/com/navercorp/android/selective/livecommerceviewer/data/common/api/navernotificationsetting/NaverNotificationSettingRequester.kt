/*
 * Sends the notification-setting request with a JSON body built from a default
 * NotificationSettingRequest, and keeps its subscription in disposables for later cancelling.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting

import com.navercorp.android.selective.livecommerceviewer.data.common.model.NotificationSettingRequest
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.subscribeAndReturn
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonRequestBody
import io.reactivex.disposables.CompositeDisposable
import rx.observer.AutoDisposeSubscriber

class NaverNotificationSettingRequester {
    val disposables = CompositeDisposable()

    companion object {
        // Passed to the API call as its path, with the query string included.
        private const val NAVER_NOTIFICATION_PATH = "/api/noti/config/services/live?isDevicetokenEncrypted=true"
    }

    fun requestNotificationSetting(callback: AutoDisposeSubscriber<Unit>) {
        // If the body cannot be built, the method returns silently and callback gets neither an
        // item nor an error.
        val requestBody = NotificationSettingRequest().toJsonRequestBody() ?: return
        CalreDexNaverNotificationSettingRetrofit.createApi()
            .requestNaverNotificationOn(
                NAVER_NOTIFICATION_PATH,
                requestBody,
            )
            .subscribeAndReturn(callback)
            .addTo(disposables)
    }

    fun clear() {
        disposables.clear()
    }

    /**
     * After dispose(), later subscriptions added here are disposed immediately.
     */
    fun dispose() {
        disposables.dispose()
    }
}
