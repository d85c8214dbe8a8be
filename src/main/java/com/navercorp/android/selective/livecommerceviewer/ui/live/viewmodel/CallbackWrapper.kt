/*
 * Wraps a no-argument lambda so each invoke forwards to it unchanged.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

internal class CallbackWrapper(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
