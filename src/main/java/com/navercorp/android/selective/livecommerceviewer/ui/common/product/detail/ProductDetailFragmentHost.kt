package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

/** What shows the option sheet (the sheet's fragment, a product module): it closes it and opens its pages. */
interface ProductDetailFragmentHost {
    /** The sheet can't go on without the viewer's login. */
    fun finishOption()

    /** The user closes the sheet. */
    fun closeOptions()

    /** Opens the page an order goes on to (purchase, cart, gift). */
    fun showWebModal(url: String)
}
