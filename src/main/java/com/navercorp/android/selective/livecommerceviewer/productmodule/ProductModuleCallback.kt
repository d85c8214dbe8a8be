/*
 * Callbacks a product module raises to close itself or pass on a URL; every method defaults to a
 * no-op, so implementers override only what they handle.
 */
package com.navercorp.android.selective.livecommerceviewer.productmodule

interface ProductModuleCallback {
    fun close() {}

    @androidx.annotation.Keep
    fun openUrl(url: String, extra: String?) {}

    @androidx.annotation.Keep
    fun loadUrl(url: String) {}

    @androidx.annotation.Keep
    fun showUrl(url: String) {}

    @androidx.annotation.Keep
    fun onBackPressed(url: String) {}
}
