/*
 * Opens a request's URL in CommonWebViewActivity, unless the inherited isBlockedUrl check rejects
 * it as empty.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import android.content.Context
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.CommonWebViewActivity

/**
 * [WebViewLauncher]의 구현체.
 * URL이 비어있지 않으면 [CommonWebViewActivity]로 WebView를 연다.
 */
internal class CommonWebViewProvider : WebViewLauncher {

    override fun open(context: Context, requestInfo: ChannelOpenRequest) {
        // isBlockedUrl has already shown the toast for an empty URL, so returning is enough; a
        // whitespace-only URL is not empty and still opens.
        if (isBlockedUrl(requestInfo.url)) return
        
        // Only the URL is passed on; no other field of the request is used here.
        CommonWebViewActivity.start(context, requestInfo.url)
    }
}
