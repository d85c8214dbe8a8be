package com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider

import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerCookieManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addTo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.showModalWebView
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewFragment
import app.event.EventMessages
import eventbus.EventBus
import io.reactivex.disposables.CompositeDisposable
import logging.Logger

/**
 * [ModalWebViewProvider]의 실제 구현체.
 * 전달 받은 PurchaseTypeListener에서 필요한 컴포넌트(FragmentManager, Container ID)를 기반으로 WebView를 제어한다.
 */
internal class ModalWebViewProviderImpl(modalCallback: PurchaseTypeListener) : ModalWebViewProvider {

    companion object {
        private val TAG: String = ModalWebViewProviderImpl::class.java.simpleName

        /**
         * JSON 메시지 이벤트인지 판별한다.
         */
        private fun isReceivedEvent(event: Any): Boolean = event is EventMessages.CalreDexDataEvent
    }

    /**
     * 리소스 구독 생명 주기를 관리하기 위한 CompositeDisposable.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    
    /**
     * 프래그먼트를 관리하기 위한 FragmentManager.
     */
    private val fragmentManager: FragmentManager = modalCallback.provideFragmentManager()

    /**
     * WebView 모달 프래그먼트를 찾기 위한 컨테이너 ID.
     */
    private val containerId: Int = modalCallback.provideContainerId()
    
    /**
     * 생성된 모달 다이얼로그 참조.
     */
    private var dialog: ModalWebViewFragment? = null
    
    private val callback: PurchaseTypeListener = modalCallback

    override fun show(requestInfo: ModalWebViewRequestInfo, listener: WebViewListener?) {
        // A blocked URL returns before any dialog, event subscription or cookie is set up, so
        // close() then has nothing new to undo.
        if (isBlockedUrl(requestInfo.url)) {
            return
        }

        dialog = fragmentManager.showModalWebView(requestInfo, listener)

        // Each show adds another subscription to the same disposables; close() clears them, so
        // later subscriptions added here stay active.
        EventBus.observe()
            .filter { isReceivedEvent(it) }
            .subscribe { event -> dispatchEvent(listener, event) }
            .addTo(disposables)
            
        // Cookies are set after the dialog is requested, so the first page load may start before
        // they exist.
        val cookieManager = ViewerCookieManager()
        cookieManager.setSlCtxWebCookie(requestInfo.url)
        cookieManager.setExternalTokenCookie(requestInfo.url)
    }

    override fun close() {
        // Dismissing and clearing share one runCatching, so a failure in dismissal skips clear
        // and is only logged.
        runCatching {
            // State loss is allowed so closing still works after the host has saved its state.
            dialog?.dismissAllowingStateLoss()
            disposables.clear()
        }.onFailure { throwable ->
            Logger.error(TAG, "closeModalWebView ==> ", throwable)
        }
    }

    override fun isModalShowing(): Boolean {
        // Checks the fragment in the container, not the dialog reference, so a visible fragment
        // there counts even if this provider did not show it.
        return fragmentManager.findFragmentById(containerId)?.isVisible == true
    }
    
    override fun onBackPressed(): Boolean {
        val currentFragment = fragmentManager.findFragmentById(containerId)
        // Anything other than a WebViewFragment in the container returns false, letting the
        // Activity handle back.
        return (currentFragment as? WebViewFragment)?.onBackPressed() == true
    }

    private fun dispatchEvent(listener: WebViewListener?, event: Any) {
        if (event is EventMessages.CalreDexDataEvent && listener != null) {
            listener.onMessageReceived(event.json)
        }
    }
}
