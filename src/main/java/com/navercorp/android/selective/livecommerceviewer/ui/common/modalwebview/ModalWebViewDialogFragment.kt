package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewCallback
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.WebViewListener

/**
 * The web modal: the page of a [ModalWebViewRequestInfo] in a dialog over the viewer. The
 * listener hears each page the modal lands on, the page closing itself, and the modal's dismissal.
 */
internal class ModalWebViewDialogFragment : DialogFragment() {

    private var requestInfo: ModalWebViewRequestInfo? = null
    private var listener: WebViewListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CalreDexViewerModalWebView(inflater.context).apply {
            setWebViewCallback(object : WebViewCallback {
                override fun onPageFinished(view: WebView?, url: String) {
                    listener?.onUrlChanged(url)
                }

                override fun onClose() {
                    listener?.onClosed()
                    dismissAllowingStateLoss()
                }
            })
            requestInfo?.let { loadUrl(it.url) }
        }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismissed()
    }

    companion object {
        const val TAG = "ModalWebViewDialogFragment"

        fun newInstance(requestInfo: ModalWebViewRequestInfo, listener: WebViewListener?) =
            ModalWebViewDialogFragment().apply {
                this.requestInfo = requestInfo
                this.listener = listener
            }
    }
}

/** Shows the web modal of [requestInfo] and returns it. */
internal fun FragmentManager.showModalWebView(requestInfo: ModalWebViewRequestInfo, listener: WebViewListener?): ModalWebViewDialogFragment =
    ModalWebViewDialogFragment.newInstance(requestInfo, listener).also { it.show(this, ModalWebViewDialogFragment.TAG) }
