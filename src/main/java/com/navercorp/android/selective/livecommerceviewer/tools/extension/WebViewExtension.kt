/*
 * Sets the viewer's user agent on the current page of a modal web view.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import androidx.fragment.app.Fragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.CalreDexViewerModalWebView
import useragent.UserAgentHelper

/** Gives the page of [webView] the viewer's user agent. */
@Suppress("UnusedReceiverParameter")
fun Fragment.setupWebView(webView: CalreDexViewerModalWebView) {
    // Nothing happens when there is no current web view; the new agent is built by
    // UserAgentHelper.decorate from the one the settings already hold.
    webView.currentWebView?.settings?.let { it.userAgentString = UserAgentHelper.decorate(it.userAgentString) }
}
