/*
 * Hosts a web page inside a modal and acts as the link between the custom web view and a host that
 * draws the header, title, progress and back button. The page URL travels in the fragment
 * arguments and also seeds the view model. onViewCreated first configures and loads the web view,
 * then attaches the view model and forwards its title, title type, progress and error streams to
 * the host or a toast. Web view callbacks (loading, back state, close, SSL errors) are passed to
 * the host, with closeViewer as the fallback when no host is set.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ModalDisplayInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AnimationConfig.fadeIn
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setupWebView
import com.navercorp.android.selective.livecommerceviewer.tools.webplugin.ShoppingLiveViewerWebModalTitleType
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.TwoButtonsDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.BaseWebView
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewCallback
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

/**
 * 웹뷰 서비스 / 뷰어 WebView 로딩 화면
 */
internal class CalreDexViewerModalWebViewFragment : WebViewFragment(),
    ModalWebViewContainer {
    /**
     * Set through setModalParentFragment; every use goes through ?., so a null host just skips the
     * header updates.
     */
    private var modalParentFragment: ModalWebViewHost? = null

    override fun getFragment(): Fragment = this

    override val fragmentLayoutRes: Int
        get() = R.layout.fragment_modal_web_view

    /**
     * Resolved once, on first access, and then kept, so it must first be read after the fragment
     * view exists; initWebView in onViewCreated is the first reader.
     */
    private val webView: CalreDexViewerModalWebView? by lazy {
        val fragmentView = fragmentView
        fragmentView?.findViewById<View>(R.id.modal_web_view) as? CalreDexViewerModalWebView
    }

    /**
     * A missing URL argument becomes an empty string, so the factory always gets a
     * ModalDisplayInfo.
     */
    private val modalWebViewViewModel: ModalWebViewModel by viewModels {
        ModalWebViewModelFactory(ModalDisplayInfo(arguments?.getString(ARG_URL).orEmpty()))
    }

    private fun showSslErrorDialog(url: String?, handler: SslErrorHandler) {
        // The URL is written directly in front of the message text, so a null URL shows as the
        // text "null".
        val message = String.format("%s%s", url, getString(R.string.ssl_error_dialog_message))
        // Positive keeps loading despite the certificate error; negative cancels the load and
        // closes the whole viewer.
        TwoButtonsDialog(
            titleId = R.string.ssl_error_dialog_title,
            message = message,
            positiveButtonTextId = R.string.ssl_error_dialog_positive,
            positiveButtonCallback = { handler.proceed() },
            negativeButtonTextId = R.string.ssl_error_dialog_negative,
            negativeButtonCallback = {
                handler.cancel()
                closeViewer()
            }
        ).show(this)
    }

    private fun initWebView() {
        val url = arguments?.getString(ARG_URL).orEmpty()
        // With no URL there is nothing to show, so the screen backs out and none of the setup
        // below runs.
        if (url.isEmpty()) {
            activity?.onBackPressed()
            return
        }

        showNetworkError()

        webView?.setWebViewCallback(object :
            WebViewCallback {
            override fun onLoadingChanged(isLoading: Boolean) {
                // The host's current web view is refreshed before each state push, so the host
                // always acts on the inner view that is current now.
                modalParentFragment?.apply {
                    setCurrentWebView(webView?.currentWebView)
                }
                modalParentFragment?.isLoading(isLoading)
            }

            override fun onCanGoBackChanged(canGoBack: Boolean) {
                modalParentFragment?.apply {
                    setCurrentWebView(webView?.currentWebView)
                }
                modalParentFragment?.isBackButtonEnable(canGoBack)
            }

            override fun onClose() {
                onWebViewClose()
            }

            override fun onReceivedSslError(
                url: String,
                handler: SslErrorHandler
            ) {
                showSslErrorDialog(url, handler)
            }

            override fun onPageFinished(
                view: WebView?,
                url: String
            ) {
            }
        })

        // Host, background and shared setup are all applied before loadUrl, so the first page
        // already loads with them.
        webView?.setModalParentFragment(modalParentFragment)
        webView?.setBackgroundColor(Color.WHITE)
        webView?.let { setupWebView(it) }
        webView?.loadUrl(url)

        lifecycleScope.launch {
            // Waits 200 ms before the fade-in; the coroutine is tied to the fragment's lifecycle,
            // so it does not run after destruction.
            delay(200)
            webView?.let { fadeIn(it) }
        }

        (view?.findViewById<View>(R.id.modal_image_view_end) as AppCompatImageView).isEnabled = false
        (view?.findViewById<View>(R.id.modal_image_view_start) as AppCompatImageView).isEnabled = false
        // Runs after the header icons are disabled; see tunePadding for the delayed padding
        // change.
        tunePadding()
    }

    override fun onModalStyleSet(
        modalStyle: WebModalHeaderType
    ) {
        // Only the title and default header styles reload the page; any other style leaves it as
        // it is.
        when (modalStyle) {
            is WebModalHeaderType.TitleHeader,
            is WebModalHeaderType.DefaultHeader -> {
                val webView = fragmentView?.findViewById<View>(R.id.modal_web_view) as? CalreDexViewerModalWebView
                webView?.reload()
            }

            else -> {}
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // initWebView must come first: it makes the first read of the lazy webView, which
        // setViewModel below depends on.
        initWebView()
        webView?.setViewModel(modalWebViewViewModel)
        observeLiveData(modalWebViewViewModel.errorMessages, viewLifecycleOwner, ::showErrorMessage)
        observeLiveData(modalWebViewViewModel.titleType, viewLifecycleOwner, ::onChangeWebTitleType)
        observeLiveData(modalWebViewViewModel.displayTitleData, viewLifecycleOwner, ::setTitle)
        // Progress values are passed straight to the host; with no host they are dropped.
        observeLiveData(modalWebViewViewModel.progressData, viewLifecycleOwner) { progress ->
            modalParentFragment?.setProgress(progress)
        }
    }

    override fun onModalStyleShown(
        modalStyle: WebModalHeaderType
    ) {
        // Same header styles as onModalStyleSet, but this one calls refresh instead of reload.
        when (modalStyle) {
            is WebModalHeaderType.TitleHeader,
            is WebModalHeaderType.DefaultHeader -> {
                val webView = fragmentView?.findViewById<View>(R.id.modal_web_view)
                (webView as? CalreDexViewerModalWebView)?.refresh()
            }

            else -> {}
        }
    }

    /**
     * popup menu. 장바구니 동작
     */
    override fun onClickRightSubMenu(
        modalStyle: WebModalHeaderType
    ) {
        val webView =
            fragmentView?.findViewById<View>(R.id.modal_web_view) as? CalreDexViewerModalWebView
        webView?.let { wv ->
            val cartUrl = ShoppingLiveViewerSdkConfigsManager.getCartUrl()
            Logger.log(
                TAG,
                "CalreDexViewerModalWebViewFragment > onClickRightSubMenu : cartUrl=${cartUrl}"
            )
            wv.loadUrl(cartUrl)
            // If there is no current inner web view, back is assumed to be possible (true).
            val canGoBack = wv.currentWebView?.canGoBack() ?: true
            // The title is passed as null together with the cart URL, so the view model records
            // the navigation right away, before the page reports its own title.
            modalWebViewViewModel.updateWebState(
                title = null,
                url = cartUrl,
                canGoBack = canGoBack
            )
        }
    }

    private fun onChangeWebTitleType(urlInfo: ShoppingLiveViewerWebModalTitleType) {
        modalParentFragment?.setTitleType(urlInfo)
    }

    private fun showErrorMessage(message: String) {
        ToastMessage.show(
            ToastMessage(message = message),
            view
        )
    }

    /**
     * After PADDING_DELAY (100 ms) the top and bottom padding are set to 0, while left and right
     * keep their current values (0 if the view is gone).
     */
    private fun tunePadding() {
        lifecycleScope.launch {
            delay(PADDING_DELAY)
            fragmentView?.setPadding(
                fragmentView?.paddingLeft ?: 0,
                0,
                fragmentView?.paddingRight ?: 0,
                0
            )
            fragmentView?.invalidate()
        }
    }

    private fun setTitle(title: String?) {
        modalParentFragment?.setTitle(title)
    }

    /**
     * closeViewer runs only when there is no host to close the modal.
     */
    private fun onWebViewClose() {
        // A page closing itself closes its modal, back to the viewer.
        modalParentFragment?.close() ?: closeViewer()
    }

    override fun getWebView(): View? {
        // Returns the inner BaseWebView (id web_view) inside the modal view, not the modal
        // container itself.
        return fragmentView?.findViewById<View>(R.id.modal_web_view)?.findViewById<BaseWebView>(R.id.web_view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setModalParentFragment(
        modalParentFragment: ModalWebViewHost?
    ) {
        this.modalParentFragment = modalParentFragment
    }

    /**
     * TAG is the class's simple name; it is used for logging and exposed through getTag().
     */
    companion object {
        private val TAG = CalreDexViewerModalWebViewFragment::class.java.simpleName
        const val PADDING_DELAY = 100L
        const val ARG_URL = "url"

        fun newInstance(
            url: String,
            host: ModalWebViewHost?
        ): CalreDexViewerModalWebViewFragment {
            return CalreDexViewerModalWebViewFragment().apply {
                // Only the trimmed URL goes into the arguments; the host is kept in a plain field,
                // not in the bundle.
                arguments = bundleOf(ARG_URL to url.trim())
                setModalParentFragment(host)
            }
        }

        fun getTag(): String {
            return TAG
        }
    }

    /**
     * Back navigation is passed to the base fragment's onBackPressed, and its result is returned
     * unchanged.
     */
    override fun goBack(): Boolean {
        return onBackPressed()
    }
}
