package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import android.content.Context
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest

/**
 * 별도의 Fragment 내부 상태 기반 처리 없이 독립적으로 WebView를 새 창(Activity)으로 여는 인터페이스.
 */
internal interface WebViewLauncher : WebViewNavigator {
    /**
     * 대상 URL을 새로운 WebView Activity에서 실행한다.
     *
     * @param context 안드로이드 컨텍스트
     * @param requestInfo 실행 대상 URL 정보
     */
    fun open(context: Context, requestInfo: ChannelOpenRequest)
}
