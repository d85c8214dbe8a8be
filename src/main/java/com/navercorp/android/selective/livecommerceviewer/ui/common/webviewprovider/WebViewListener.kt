package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

/**
 * WebView 동작을 전달받아 처리하기 위한 콜백 인터페이스. 모든 콜백은 기본적으로 아무 동작도 하지 않는다.
 */
internal interface WebViewListener {

    /**
     * 전달된 URL이 변경되었을 때 호출된다.
     */
    fun onUrlChanged(url: String) {}
    
    /**
     * JSON 형태의 메시지가 전달되었을 때 호출된다.
     */
    fun onMessageReceived(json: String) {}
    
    /**
     * WebView가 종료되었을 때 호출된다.
     */
    fun onClosed() {}
    
    /**
     * WebView 모달이 닫혔을 때 호출된다.
     */
    fun onDismissed() {}
}
