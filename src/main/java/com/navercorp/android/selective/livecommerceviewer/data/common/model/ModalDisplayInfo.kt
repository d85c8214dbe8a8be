package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * What a web modal shows before its page reports anything: the address to open and the header
 * title, and whether the page's own title may replace that title.
 */
data class ModalDisplayInfo(
    val defaultUrl: String,
    val defaultTitle: String = "",
    val isTitleOverridable: Boolean = true,
)
