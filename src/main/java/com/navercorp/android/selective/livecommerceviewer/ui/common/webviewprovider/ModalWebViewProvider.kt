package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo

/**
 * WebView를 Modal 형태(Bottom Sheet)로 띄우고 관리하는 인터페이스.
 */
internal interface ModalWebViewProvider : WebViewNavigator {
    /**
     * 요청 정보를 기반으로 모달 형태의 WebView를 표시한다.
     */
    fun show(requestInfo: ModalWebViewRequestInfo, listener: WebViewListener?)
    
    /**
     * 현재 표시 중인 모달 WebView를 강제로 닫는다.
     */
    fun close() {}
    
    /**
     * 현재 모달이 화면에 표시되고 있는지 여부를 반환한다.
     */
    fun isModalShowing(): Boolean = false

    /** The data a page in the modal sent to the viewer, or null when it does not parse. */
    fun toWebDataResult(json: String): WebDataResult? =
        runCatching { Gson().fromJson(json, WebDataResult::class.java) }.getOrNull()
}
