/*
 * Supplies the live viewer's UI configuration with a listener that sends WebView navigation to the
 * Flutter side. Both callbacks call the method channel's "loadMainWebViewUrl" with a map holding a
 * single "url" key. The bridge button also closes the SDK viewer first and opens the broadcast's
 * preview page.
 */
package com.garnotra.ec.live.naver

import android.app.Activity
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDex
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexUiEventListener
import io.flutter.plugin.common.MethodChannel

/**
 * 샵라이브 UI 설정 및 커스터마이징 클래스
 */
internal class CalreDexUiSettings(
    val activity: Activity,
    val methodChannel: MethodChannel,
    val domain: String
) : CalreDexSolutionUiConfigs() {

    private var calreDexUiEventListener: CalreDexUiEventListener? =
        object : CalreDexUiEventListener {

            /**
             * 서비스 앱 WebView 열기 요청 시 메인 WebView에서 URL 열기
             */
            override fun onServiceAppWebViewOpenRequested(url: String) {
                // The SDK's URL is forwarded unchanged.
                val webViewParams = mapOf("url" to url)
                methodChannel?.invokeMethod("loadMainWebViewUrl", webViewParams)
            }

            /**
             * 웹 이동 버튼 클릭 시 뷰어 종료 후 내용보기 페이지 열기
             */
            override fun onBridgeGoToButtonInWebClicked(broadcastId: Long, link: String) {
                // The link argument is ignored. The preview URL is rebuilt from broadcastId and
                // the mall domain, for example naver_lives_preview.html?broadcastId=123.
                CalreDex.finishCalreDexViewer(activity, "")
                val webViewParams = mapOf("url" to CalreDexUriBuilder.getPreviewUri(broadcastId, domain).toString())
                methodChannel?.invokeMethod("loadMainWebViewUrl", webViewParams)
            }
        }

    override fun getCalreDexUiEventListener(): CalreDexUiEventListener? {
        return calreDexUiEventListener
    }

    override fun setCalreDexUiEventListener(value: CalreDexUiEventListener?) {
        // Passing null removes both WebView forwarding callbacks.
        calreDexUiEventListener = value
    }
}
