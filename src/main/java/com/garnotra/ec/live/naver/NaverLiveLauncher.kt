package com.garnotra.ec.live.naver

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.live.LiveShoppingStream
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDex
import io.flutter.plugin.common.MethodChannel
import java.net.URLEncoder

class NaverLiveLauncher(val activity: Activity, val domain: String) {

    /**
     * start 딥링크의 url 파라미터로 샵라이브 실행
     */
    fun handleUrl(url: String, methodChannel: MethodChannel) {
        val uri = Uri.parse(url)

        when {
            // 라이브 방송 - start 딥링크
            uri.host == "start" -> {
                // Only the "start" host is handled. A start link without a "url" parameter does
                // nothing.
                uri.getQueryParameter("url")?.let {
                    // The whole target URL is percent-encoded before it reaches both the service
                    // ID lookup and the SDK.
                    val encodedUrl: String = URLEncoder.encode(it, "UTF-8")
                    startLive(encodedUrl, methodChannel, domain)
                }
            }
        }
    }

    /**
     * 샵라이브 실행
     */
    private fun startLive(encodedUrl: String, methodChannel: MethodChannel, domain: String) {
        val serviceId = extractServiceId(Uri.decode(encodedUrl))

        CalreDex.start(
            activity,
            encodedUrl,
            activity.application,
            CalreDexSettings(activity, serviceId, methodChannel, domain),
            CalreDexUiSettings(activity, methodChannel, domain)
        )
    }

    /**
     * 진행중 방송과 예정 방송이 모두 없으면 방송 목록 URL 생성
     */
    fun checkBroadcastList(ongoing: LiveShoppingStream?, upcoming: List<LiveShoppingStream>) {
        // The list URL is built only when there is neither an ongoing nor an upcoming broadcast.
        if (ongoing == null && upcoming.isEmpty()) {
            val listUrl: String = CalreDexUriBuilder.getListUrl(domain).toString()
        }
    }

    companion object {
        /**
         * 샵라이브 뷰어 종료
         */
        fun finishViewer(context: Context) {
            CalreDex.finishCalreDexViewer(context, "")
        }

        /**
         * URL 경로에서 externals 뒤의 서비스 ID 추출
         */
        fun extractServiceId(url: String): String {
            val uri = Uri.parse(url)
            val indexOfExternal = uri.pathSegments.indexOf("externals")
            // If "externals" is absent or is the last segment, an empty service ID is returned.
            if (indexOfExternal < 0) return ""
            return uri.pathSegments.getOrNull(indexOfExternal + 1) ?: ""
        }
    }
}
