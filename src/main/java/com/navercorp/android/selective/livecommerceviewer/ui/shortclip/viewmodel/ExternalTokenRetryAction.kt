/*
 * Zero-argument callback that runs the callback it was built with.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

internal class ExternalTokenRetryAction(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
