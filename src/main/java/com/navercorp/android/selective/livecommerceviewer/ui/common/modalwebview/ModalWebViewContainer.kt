package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.view.View
import androidx.fragment.app.Fragment

/**
 * A page shown inside a modal (a product list, a web page): the modal that holds it is its
 * [ModalWebViewHost], which follows the page's scrolling view.
 */
interface ModalWebViewContainer {
    fun getScrollView(): View

    fun setModalParent(modalParent: ModalWebViewHost?)

    fun getFragment(): Fragment
}
