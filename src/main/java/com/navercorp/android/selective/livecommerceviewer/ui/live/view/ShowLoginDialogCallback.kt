/*
 * Lets LiveViewerFragment.showLoginDialog be passed as a (String) -> Unit callback.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

internal class ShowLoginDialogCallback(private val receiver: LiveViewerFragment) : (String) ->  Unit {
    override fun invoke(message: String) {
        receiver.showLoginDialog(message)
    }
}
