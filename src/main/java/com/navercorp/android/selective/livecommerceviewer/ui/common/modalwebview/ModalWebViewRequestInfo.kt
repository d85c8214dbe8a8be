/*
 * Describes one modal web request; only url is required, and the default header calls createHeader
 * anew at each construction.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

data class ModalWebViewRequestInfo(
    val viewType: ModalWebViewType = ModalWebViewType.ExpandedViewType,
    val headerType: WebModalHeaderType = WebModalHeaderType.createHeader(),
    val url: String,
    val actionAfterWebDataReceived: (() -> Unit)? = null
)
