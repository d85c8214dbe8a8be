/*
 * A full-screen dialog fragment that builds its header, progress bar and content area in code,
 * then fills the content area with one child fragment. It is the ModalWebViewHost for that child.
 * The child reports loading, progress, title and its current web view, and the fragment shows
 * these in the header and tells its listener the URL when a load ends. Which content it shows
 * depends on which newInstance set its fields. Those fields are held in memory only, not in the
 * arguments.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextColorRes
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setTextStyle
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.webplugin.ShoppingLiveViewerWebModalTitleType
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.WebViewListener

/**
 * The web modal: the page of a [ModalWebViewRequestInfo] ([CalreDexViewerModalWebViewFragment]),
 * or another [ModalWebViewContainer] (the modal pager), in a dialog over the viewer, under a header with its title, load progress and close button; a
 * product's option sheet opens over it (`productDetailContainer`). The listener hears each page
 * the modal lands on, the page closing itself, and the modal's dismissal.
 */
internal class ModalWebViewFragment : DialogFragment(), ModalWebViewHost {

    /**
     * Set only by newInstance; a recreated fragment has neither this nor content.
     */
    private var requestInfo: ModalWebViewRequestInfo? = null
    private var content: ModalWebViewContainer? = null
    private var listener: WebViewListener? = null
    private var currentWebView: WebView? = null
    private var title: TextView? = null
    private var progress: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val header = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(24, 16, 24, 16)
            // Zero width with weight 1 lets the title take all the room the close label leaves.
            addView(TextView(context).also { title = it }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(context).apply {
                setText(R.string.closeLabel)
                setTextColorRes(R.color.modal_text)
                setOnClickListener { dismissAllowingStateLoss() }
            })
        }
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(header)
            addView(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).also { progress = it })
            // Zero height with weight 1 gives the content whatever height the header and progress
            // bar leave.
            addView(FrameLayout(context).apply { id = R.id.modal_web_view_container }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        return FrameLayout(context).apply {
            addView(page)
            addView(FrameLayout(context).apply { id = R.id.productDetailContainer })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A content modal returns from this block, so its title stays empty unless the content
        // calls setTitle.
        content?.let { content ->
            content.setModalParentFragment(this)
            // On recreation the child fragment manager restores the child itself, so adding it
            // only on a fresh start keeps it from appearing twice.
            if (savedInstanceState == null) childFragmentManager.beginTransaction().add(R.id.modal_web_view_container, content.getFragment()).commitNow()
            return
        }
        val requestInfo = requestInfo ?: return
        title?.text = requestInfo.headerType.headerTitle
        title?.setTextStyle(requestInfo.headerType.titleTextAppearance)
        if (savedInstanceState == null) {
            // The child gets this fragment as its host, so its loading, progress and title reports
            // come back to the methods below.
            childFragmentManager.beginTransaction()
                .add(R.id.modal_web_view_container, CalreDexViewerModalWebViewFragment.newInstance(requestInfo.url, this))
                .commitNow()
        }
    }

    /** The modal fills the screen, as its page (or the modal pager's pages) needs the room. */
    override fun onStart() {
        super.onStart()
        // Set here, after the dialog has been built, so the window exists to be sized.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the one in close, so after a page closes itself the
        // listener hears onClosed and then onDismissed.
        listener?.onDismissed()
    }

    override fun setCurrentWebView(webView: WebView?) {
        currentWebView = webView
    }

    /** A page's load ends: the listener hears where the modal is. */
    override fun isLoading(isLoading: Boolean) {
        progress?.setVisible(isLoading)
        // The URL is reported only when a load ends, and only if setCurrentWebView gave a view
        // that has a URL.
        if (!isLoading) currentWebView?.url?.let { listener?.onUrlChanged(it) }
    }

    override fun isBackButtonEnable(isEnable: Boolean) = Unit

    override fun setProgress(progress: Int) {
        this.progress?.progress = progress
    }

    override fun setTitle(title: String?) {
        // A null or empty title keeps the one already shown, such as the header type's title.
        if (!title.isNullOrEmpty()) this.title?.text = title
    }

    override fun setTitleType(titleType: ShoppingLiveViewerWebModalTitleType) {
        // Any other title type leaves the title as it is.
        if (titleType == ShoppingLiveViewerWebModalTitleType.PURCHASE) title?.setText(R.string.purchase_title)
    }

    override fun onNidLoginDetected() {
        ShoppingLiveViewerSdkConfigsManager.login(this, requestLoginType = -1)
        dismissAllowingStateLoss()
    }

    /** A page's new window opens in the modal. */
    override fun openNewWindow(url: String) {
        // With no current web view set, the new window's URL is dropped.
        currentWebView?.loadUrl(url)
    }

    /** The page closed itself. */
    override fun close() {
        listener?.onClosed()
        dismissAllowingStateLoss()
    }

    companion object {
        const val TAG = "ModalWebViewFragment"

        fun newInstance(requestInfo: ModalWebViewRequestInfo, listener: WebViewListener?) =
            ModalWebViewFragment().apply {
                this.requestInfo = requestInfo
                this.listener = listener
            }

        /** The modal holding [content] in place of a web page. */
        fun newInstance(content: ModalWebViewContainer) = ModalWebViewFragment().apply { this.content = content }
    }
}

/** Shows the web modal of [requestInfo] and returns it. */
internal fun FragmentManager.showModalWebView(requestInfo: ModalWebViewRequestInfo, listener: WebViewListener?): ModalWebViewFragment =
    ModalWebViewFragment.newInstance(requestInfo, listener).also { it.show(this, ModalWebViewFragment.TAG) }

/** Shows [content] (the modal pager) in a web modal and returns the modal. */
internal fun FragmentManager.showModalContent(content: ModalWebViewContainer): ModalWebViewFragment =
    ModalWebViewFragment.newInstance(content).also { it.show(this, ModalWebViewFragment.TAG) }
