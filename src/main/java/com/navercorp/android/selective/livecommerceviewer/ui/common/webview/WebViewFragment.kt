/*
 * Shows one URL from the fragment arguments in a CommonWebView, with an optional bottom bar for
 * back, forward, refresh and close. The newInstance factories put the URL, and sometimes a bar
 * flag, into the arguments. onCreateView inflates the layout once, loads the URL, wires the bar
 * buttons and shows or hides the bar. The web view reports history changes, close requests and SSL
 * errors through a WebViewCallback, which toggles the arrow buttons, closes the viewer or asks the
 * user whether to proceed.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webview

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.FeatureFlags
import com.navercorp.android.selective.livecommerceviewer.tools.extension.makeGone
import com.navercorp.android.selective.livecommerceviewer.tools.extension.makeVisible
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.TwoButtonsDialog
import org.apache.commons.lang3.StringUtils
import resource.R

open class WebViewFragment : Fragment() {
    /**
     * Lets a caller hear when the view is created and when the fragment is destroyed; both methods
     * have empty defaults, so an implementor overrides only what it needs.
     */
    interface FragmentAction {
        fun onViewCreated() {}
        fun onViewDestroyed() {}
    }

    companion object {
        const val URL_KEY = "url"
        const val KEY_BOTTOM_NAVIGATION_HIDE = "isBottomNavigationHide"
        val TAG = WebViewFragment::class.java.simpleName


        /**
         * Stores the URL untrimmed and sets no bar flag; since Bundle.getBoolean returns false for
         * a missing key, setupBottomNavigation then shows the bar. The action lives only in this
         * instance's field, not in the arguments.
         */
        fun newInstance(url: String, action: FragmentAction?): WebViewFragment {
            return WebViewFragment().apply {
                this.fragmentAction = action
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                }
            }
        }

        fun newInstance(url: String, hide: Boolean = true): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle().apply {
                    val previewUrl = url.trim()
                    putString(URL_KEY, previewUrl)
                    putBoolean(KEY_BOTTOM_NAVIGATION_HIDE, hide)
                }
            }
        }
    }

    /**
     * A subclass may swap the layout, but it must still contain the ids looked up below, or those
     * views resolve to null.
     */
    @LayoutRes
    open val fragmentLayoutRes: Int = R.layout.fragment_web_view

    /**
     * Each view is looked up once, from fragmentView, on first use; if it is first read while
     * fragmentView is still null, the lazy value stays null for the fragment's life and every call
     * on it does nothing.
     */
    private val webView: CommonWebView? by lazy {
        return@lazy fragmentView?.findViewById<View>(R.id.web_view) as? CommonWebView
    }

    private val layoutBottomNavigation: ConstraintLayout? by lazy {
        return@lazy fragmentView?.findViewById(R.id.layout_bottom_navigation)
    }

    private val viewBtnPrevPage: ImageView? by lazy {
        return@lazy fragmentView?.findViewById(R.id.view_btn_prev_page)
    }

    private val viewBtnNextPage: ImageView? by lazy {
        return@lazy fragmentView?.findViewById(R.id.view_btn_next_page)
    }

    private val viewRefresh: ImageView? by lazy {
        return@lazy fragmentView?.findViewById(R.id.view_refresh)
    }

    private val viewClose: ImageView? by lazy {
        return@lazy fragmentView?.findViewById(R.id.view_close)
    }
    var fragmentAction: FragmentAction? = null
    open var fragmentView: View? = null

    /**
     * Holds the last color and text choice passed to setStatusBarColor.
     */
    @ColorInt
    private var statusBarColor: Int = Color.WHITE

    private var isBlackStatusBarText = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflation and setup run only on the first call; a later call returns the same view, so
        // the loaded page and its history are kept, while onViewCreated still fires every time.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(fragmentLayoutRes, container, false)

            initUrl()
            setupNavigationButtons()
            setupBottomNavigation()
        }

        fragmentAction?.onViewCreated()

        return fragmentView
    }

    /**
     * onViewDestroyed is tied to fragment destruction, not view destruction, so it fires once per
     * instance.
     */
    override fun onDestroy() {
        fragmentAction?.onViewDestroyed()
        super.onDestroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initUrl() {
        val url = arguments?.getString(URL_KEY).orEmpty()
        // A missing or blank URL, such as "   " from the first factory, runs the activity's back
        // handling instead of loading anything.
        if (StringUtils.isBlank(url)) {
            activity?.onBackPressed()
            return
        }

        loadUrl(url)
    }

    private fun setupNavigationButtons() {
        viewBtnPrevPage?.setOnClickListener {
            webView?.goPrevPage()
        }

        viewBtnNextPage?.setOnClickListener {
            webView?.goNextPage()
        }

        viewRefresh?.setOnClickListener {
            webView?.refresh()
        }

        viewClose?.setOnClickListener {
            closeViewer()
        }
    }

    private fun setupBottomNavigation() {
        // The fallback to true applies only when arguments is null. When the bar is hidden the
        // arrows are also disabled, and they stay disabled until the callback reports a history
        // change.
        val hide = arguments?.getBoolean(KEY_BOTTOM_NAVIGATION_HIDE) ?: true
        if (hide) {
            layoutBottomNavigation?.makeGone()
            setPrevPageEnabled(false)
            setNextPageEnabled(false)
        } else {
            layoutBottomNavigation?.makeVisible()
        }
    }

    private fun loadUrl(url: String) {
        // Only shows a toast when the network is unavailable; the page load goes ahead either way.
        showNetworkError()

        // The callback is set before loadPage so that the first history and SSL events already
        // reach the buttons and the dialog.
        webView?.setWebViewCallback(object : WebViewCallback {
            override fun onCanGoBackChanged(isEnabled: Boolean) {
                setPrevPageEnabled(isEnabled)
            }

            override fun onNextPageEnabledChanged(isEnabled: Boolean) {
                setNextPageEnabled(isEnabled)
            }

            override fun onPageFinished(view: WebView?, url: String) {
            }

            override fun onClose() {
                this@WebViewFragment.onWebViewClose()
            }

            override fun onReceivedSslError(url: String, handler: SslErrorHandler) {
                showSslErrorDialog(url, handler)
            }
        })
        webView?.loadPage(url)
    }

    private fun showSslErrorDialog(url: String, handler: SslErrorHandler) {
        // The SslErrorHandler stays pending until the user picks a button: continue calls proceed,
        // while cancel calls cancel and then closes the whole viewer.
        TwoButtonsDialog(
            titleId = R.string.ssl_error_title,
            message = String.format("%s%s", url, getString(R.string.ssl_error_message)),
            positiveButtonTextId = R.string.dialog_continue,
            negativeButtonTextId = R.string.dialog_cancel,
            positiveButtonCallback = {
                handler.proceed()
            },
            negativeButtonCallback = {
                handler.cancel()
                closeViewer()
            }
        ).show(this)
    }

    private fun setStatusBarColor(
        colorId: Int,
        isBlackText: Boolean,
    ) {
        statusBarColor = colorId
        isBlackStatusBarText = isBlackText

        // Inside run, statusBarColor is the window's property, not the field set just above.
        activity?.window?.run {
            statusBarColor = colorId
            // With black text the light-status-bar flag is OR-ed into the decor view, asking for
            // dark icons; platforms where FeatureFlags reports no support skip the flag entirely.
            if (FeatureFlags.isLightStatusBarSupported()) {
                if (isBlackText) {
                    decorView.systemUiVisibility =
                        decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    decorView.systemUiVisibility =
                        decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    /**
     * Resets the status bar to white with dark text, then calls
     * ShoppingLiveViewerSdkManager.showCalreDexFullViewer and finishes the activity; with no
     * activity attached only the two status-bar fields change.
     */
    open fun closeViewer() {
        setStatusBarColor(Color.WHITE, true)
        activity?.run {
            ShoppingLiveViewerSdkManager.showCalreDexFullViewer(this, true)
            this.finish()
        }
    }

    protected fun showNetworkError() {
        if (NetworkCallbackHelper.isNetworkUnavailable()) {
            ToastMessage.run {
                show(create(20), view)
            }
        }
    }

    /**
     * Loads a page into the existing web view, keeping the callback set by loadUrl and skipping
     * its network check.
     */
    fun loadUrl2(url: String) {
        webView?.loadPage(url)
    }

    /**
     * True only when the web view reports that it handled back; false otherwise, including when
     * the view is absent, so the host then does its own back handling.
     */
    fun onBackPressed(): Boolean {
        return webView?.handleBackPressed() == true
    }

    private fun onWebViewClose() {
        closeViewer()
    }

    private fun setNextPageEnabled(enabled: Boolean) {
        viewBtnNextPage?.isEnabled = enabled
    }

    private fun setPrevPageEnabled(enabled: Boolean) {
        viewBtnPrevPage?.isEnabled = enabled
    }

    /**
     * Passes the flag straight to the web view and does nothing if the view was not found.
     */
    fun setClosable(closable: Boolean) {
        webView?.setClosable(closable)
}
}
