package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.app.Dialog
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 웹 페이지가 창을 닫으면
 * 다이얼로그를 닫기 위해 사용
 */
class DialogCloseChromeClient(private val dialog: Dialog): WebChromeClient() {

    /**
     * Called when the page closes its own window, so the hosting dialog is dismissed with it.
     */
    override fun onCloseWindow(window: WebView?) {
        dialog.dismiss()
    }
}
