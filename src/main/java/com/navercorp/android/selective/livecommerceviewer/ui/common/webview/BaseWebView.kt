/*
 * A `WebView` that turns on JavaScript and DOM storage as it is built, so every subclass starts
 * with both enabled.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 뷰어의 웹 페이지가 쓰는 기본 웹뷰: 스크립트와 DOM 저장소를 켠다.
 */
@SuppressLint("SetJavaScriptEnabled")
open class BaseWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {

    /**
     * The settings are set in `init`, so they apply before any caller can load a page.
     */
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
