/*
 * The subtypes are singletons, so a when over ModalWebViewType can be exhaustive without an else
 * branch.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

/**
 * 웹 모달이 열리는 높이: 뷰어 전체, 절반, 또는 절반에 고정
 */
sealed class ModalWebViewType {
    object ExpandedViewType : ModalWebViewType()

    object HalfViewType : ModalWebViewType()

    object FixedHalfViewType : ModalWebViewType()
}
