/*
 * Supplies the live viewer SDK with its service settings, share URL formats and the two listeners
 * it calls back into. ViewerStatusListener keeps process-wide viewing state in the companion
 * object. Other code can read that state, but only this class can change it. The default event
 * listener handles login requests. It closes the viewer and sends a login page URL to the Flutter
 * side via the method channel as "loadMainWebViewUrl". It then finishes the activity. The SDK may
 * replace either listener through its setter.
 */
package com.garnotra.ec.live.naver

import android.app.Activity
import android.net.Uri
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDex
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexEventListener
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexStatusListener
import io.flutter.plugin.common.MethodChannel

/**
 * 샵라이브 이벤트 처리 및 WebView 타입 결정을 위한 설정 클래스
 */
internal class CalreDexSettings(
    val activity: Activity,
    val serviceId: String,
    val methodChannel: MethodChannel,
    val domain: String
) : CalreDexSolutionConfigs() {

    companion object {
        /** 시청중 상태 */
        var viewerStarted: Boolean = false
            /**
             * The private setter leaves ViewerStatusListener as the only writer, while any caller
             * can read the flag.
             */
            private set

        /** 현재 시청중인 방송 ID */
        var currentBroadcastId: Long = 0L
            /**
             * This holds 0L whenever no viewer is open, because onViewerFinished resets it.
             */
            private set

        /**
         * 로그인 WebView URL 생성
         */
        fun buildLoginUri(broadcastUrl: String, domain: String): Uri {
            // The returnUrl is the mall's redirect page, carrying the broadcast_id that is pulled
            // from the broadcast URL path. After login the user therefore lands back on that
            // broadcast.
            val returnUrl = CalreDexUriBuilder.getRedirectUri(broadcastUrl, domain).toString()
            return Uri.Builder()
                .scheme("https")
                .authority(domain)
                .appendPath("m")
                .appendPath("member")
                .appendPath("login.html")
                .appendQueryParameter("returnUrl", returnUrl)
                .build()
        }
    }

    /**
     * 시청 상태 변화 감지를 위한 커스텀 리스너
     */
    class ViewerStatusListener : CalreDexStatusListener {

        override fun onViewerStarted(broadcastId: Long) {
            // The shared state is updated before delegating to the default implementation.
            viewerStarted = true
            currentBroadcastId = broadcastId
            super.onViewerStarted(broadcastId)
        }

        override fun onViewerFinished(broadcastId: Long, errorCode: String?) {
            viewerStarted = false
            currentBroadcastId = 0L
            super.onViewerFinished(broadcastId, errorCode)
        }

        /**
         * This only delegates, so currentBroadcastId keeps the ID recorded by onViewerStarted.
         */
        override fun onBroadcastChanged(previous: Long, current: Long) {
            super.onBroadcastChanged(previous, current)
        }
    }

    // Live SDK 이벤트 리스너 구현
    private var calreDexEventListener: CalreDexEventListener? =
        object : CalreDexEventListener {

            override fun onLoginRequested(broadcastUrl: String) {
                // The SDK viewer is closed before the login URL is handed to the main WebView.
                // After that the host activity is finished.
                CalreDex.finishCalreDexViewer(activity, "")
                val webViewParams = mapOf("url" to buildLoginUri(broadcastUrl, domain).toString())
                methodChannel?.invokeMethod("loadMainWebViewUrl", webViewParams)
                activity.finish()
            }

            override fun onWatchingTimeMillisecondsReceived(timeMs: Long) {
            }
        }

    // 시청 상태 리스너 등록
    private var calreDexStatusListener: CalreDexStatusListener? = ViewerStatusListener()

    // WebView 타입 설정
    override val useServiceAppWebViewForLogin: Boolean = true          // 로그인은 메인앱 WebView 사용
    override val useServiceAppWebViewForProductDetail: Boolean = true  // 상품상세는 메인앱 WebView 사용
    /**
     * This is the segment after "externals" in the broadcast URL, or empty when that segment is
     * absent.
     */
    override val serviceAppName: String = serviceId

    /**
     * 샵라이브 외부 LIVE 공유 URL 포맷
     * - %s : 방송 ID
     */
    override fun getExternalLiveShareUrlStringFormat(): String {
        // appendQueryParameter encodes "%s" as "%25s", so the built URL ends in
        // "broadcastId=%25s&playMode=live". Decoding turns it back into "broadcastId=%s", which
        // the SDK fills with the broadcast ID.
        return Uri.decode(CalreDexUriBuilder.getPlayerUri("%s", "live", domain).toString())
    }

    /**
     * 샵라이브 외부 REPLAY 공유 URL 포맷
     * - %s : 방송 ID
     */
    override fun getExternalReplayShareUrlStringFormat(): String {
        // The same decoding applies here with playMode "replay", which leaves a single %s
        // placeholder.
        return Uri.decode(CalreDexUriBuilder.getPlayerUri("%s", "replay", domain).toString())
    }

    /**
     * 샵라이브 이벤트 리스너 설정
     */
    override fun getCalreDexEventListener(): CalreDexEventListener? {
        return calreDexEventListener
    }

    override fun setCalreDexEventListener(value: CalreDexEventListener?) {
        // Passing null removes the default login handling above.
        calreDexEventListener = value
    }

    /**
     * 샵라이브 상태 리스너 설정
     */
    override fun getCalreDexStatusListener(): CalreDexStatusListener? {
        return calreDexStatusListener
    }

    override fun setCalreDexStatusListener(value: CalreDexStatusListener?) {
        // Passing null drops ViewerStatusListener, so viewerStarted and currentBroadcastId stop
        // being updated.
        calreDexStatusListener = value
    }
}
