package com.navercorp.android.selective.livecommerceviewer.productmodule

/**
 * Every method has an empty default body, so an implementer overrides only the callbacks it needs.
 */
interface ProductModuleCallback {
    fun close() {}

    @androidx.annotation.i_2
    fun openUrl(url: String, extra: String?) {}

    @androidx.annotation.i_2
    fun loadUrl(url: String) {}

    @androidx.annotation.i_2
    fun showUrl(url: String) {}

    @androidx.annotation.i_2
    fun onBackPressed(url: String) {}
}
