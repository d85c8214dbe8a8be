package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

/**
 * WebView 오브젝트들을 싱글톤 형태로 관리하고 접근을 제공하는 유틸리티 객체.
 */
internal object ModalWebViewManager {
    /**
     * 가장 최근에 생성된 모달 WebView 인스턴스.
     */
    private var instance: ModalWebViewProvider? = null

    /**
     * 새로운 모달 WebView 관리 인스턴스를 생성하여 반환한다.
     *
     * @param modalCallback WebView 컨테이너 제어를 위한 상위 액션
     */
    fun createModalWebView(modalCallback: PurchaseTypeListener): ModalWebViewProvider {
        // Only the latest instance is kept; an earlier provider is replaced without being closed
        // and stays reachable only by its caller.
        val newInstance = ModalWebViewProviderImpl(modalCallback)
        instance = newInstance
        return newInstance
    }
    
    /**
     * 현재 관리 중인 활성 모달 WebView 인스턴스를 강제로 닫는다.
     */
    fun close() {
        // Does nothing if no modal was ever created.
        instance?.close()
    }
    
    /**
     * Activity로 WebView를 여는 [WebViewLauncher]를 생성하여 반환한다.
     */
    fun createLauncher(): WebViewLauncher = CommonWebViewProvider()
    
    /**
     * 현재 모달 형태의 WebView가 화면에 노출 중인지 여부를 확인한다.
     */
    fun isModalShowing(): Boolean = instance?.isModalShowing() ?: false
    
    /**
     * 백 버튼 클릭을 WebView 내부로 위임하여 처리한다.
     */
    fun handleBackPressed(): Boolean = instance?.onBackPressed() ?: false
}
