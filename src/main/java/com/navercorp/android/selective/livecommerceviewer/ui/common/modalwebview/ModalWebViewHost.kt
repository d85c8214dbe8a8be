package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.view.View
import android.webkit.WebView

/**
 * 모달 웹뷰를 담고 있는 화면: 웹뷰의 상태를 헤더에 보이고, 새 창 요청을 받는다.
 */
interface ModalWebViewHost {
    fun setCurrentWebView(webView: WebView?)

    fun isLoading(isLoading: Boolean)

    fun isBackButtonEnable(isEnable: Boolean)

    fun setProgress(progress: Int)

    fun setTitle(title: String?)

    fun onNidLoginDetected()

    fun openNewWindow(url: String)

    /** Follows [scrollView], the scrolling view of the page the modal holds. */
    fun attachScrollView(scrollView: View) {}
}
