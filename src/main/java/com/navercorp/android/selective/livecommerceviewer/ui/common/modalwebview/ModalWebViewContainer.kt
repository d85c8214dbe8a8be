/*
 * Lets a modal hold any fragment-backed content the same way. Only getFragment must be written.
 * The defaults derive the scroll and content views from that fragment's view, leave the header
 * callbacks empty, and report no web view and no page to go back to.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.view.View
import androidx.fragment.app.Fragment

/**
 * What a web modal ([ModalWebViewFragment]) holds: a web page, the modal pager or a product list.
 * It is told of the modal that holds it, its [ModalWebViewHost] (which follows the page's scrolling
 * view), and of the modal's header; the modal asks it to go back.
 */
interface ModalWebViewContainer {
    fun getFragment(): Fragment

    /** The page's scrolling view, which the modal follows. */
    fun getScrollView(): View = getFragment().requireView()

    /**
     * getScrollView uses requireView, which throws before the fragment's view exists; this one
     * returns null then instead.
     */
    fun getModalContentView(): View? = getFragment().view

    /** The modal that holds the page: a page takes it under one of the two names, the other hands it on. */
    fun setModalParent(modalParent: ModalWebViewHost?): Unit = setModalParentFragment(modalParent)

    fun setModalParentFragment(modalParentFragment: ModalWebViewHost?): Unit = setModalParent(modalParentFragment)

    fun onModalStyleSet(modalStyle: WebModalHeaderType) {}

    fun onModalStyleShown(modalStyle: WebModalHeaderType) {}

    /** The header's sub menu (the cart). */
    fun onClickRightSubMenu(modalStyle: WebModalHeaderType) {}

    /** The page shown, if it is a web page. */
    fun getWebView(): View? = null

    /** Goes back a page; false when there is none. */
    fun goBack(): Boolean = false
}
