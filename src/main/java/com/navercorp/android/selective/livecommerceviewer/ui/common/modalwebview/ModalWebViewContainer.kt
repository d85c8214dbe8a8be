package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.view.View
import androidx.fragment.app.Fragment

/**
 * What a web modal ([ModalWebViewFragment]) shows: a page or the modal pager. It is told of its
 * host and of the modal's header; the host asks it to go back.
 */
interface ModalWebViewContainer {
    fun getFragment(): Fragment

    fun getModalContentView(): View? = getFragment().view

    fun setModalParentFragment(modalParentFragment: ModalWebViewHost?)

    fun onModalStyleSet(modalStyle: WebModalHeaderType) {}

    fun onModalStyleShown(modalStyle: WebModalHeaderType) {}

    /** The header's sub menu (the cart). */
    fun onClickRightSubMenu(modalStyle: WebModalHeaderType) {}

    /** The page shown, if it is a web page. */
    fun getWebView(): View? = null

    /** Goes back a page; false when there is none. */
    fun goBack(): Boolean = false
}
