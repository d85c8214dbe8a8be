/*
 * Turns LiveViewerFragment.showLoginDialog into a (String) -> Unit callback value.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

internal class ShowLoginDialogReference(private val receiver: LiveViewerFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        receiver.showLoginDialog(message)
    }
}
