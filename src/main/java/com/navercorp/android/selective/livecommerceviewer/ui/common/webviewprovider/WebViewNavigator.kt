package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import com.navercorp.android.selective.livecommerceviewer.tools.utils.ToastUtils
import logging.Logger
import resources.ChatStrings

/**
 * WebView 화면의 URL 유효성 및 백 키 이벤트 처리를 위한 액션 정의.
 */
internal interface WebViewNavigator {
    /**
     * 요청된 URL이 비어있는지 여부를 검사하여 차단해야 하는지 확인한다.
     * URL이 비어있는 경우 사용자에게 안내 메시지를 노출한다.
     */
    fun isBlockedUrl(url: String): Boolean {
        // Only an empty string is blocked; a blank URL of spaces passes through and is opened.
        val isEmpty = url.isEmpty()
        if (isEmpty) {
            ToastUtils.showToast(ChatStrings.StringResIds.invalid_url)
            Logger.debug("WebViewValidationChecker", "WebViewValidationChecker > showToastIfInvalidUrl() > url.isEmpty()=$isEmpty")
        }
        return isEmpty
    }
    
    /**
     * 시스템의 백 버튼 이벤트를 가로채어 WebView 내부에서 처리한다.
     * @return 이벤트를 내부적으로 처리했으면 `true`, 외부(Activity) 전파가 필요하면 `false`
     */
    fun onBackPressed(): Boolean = false
}
