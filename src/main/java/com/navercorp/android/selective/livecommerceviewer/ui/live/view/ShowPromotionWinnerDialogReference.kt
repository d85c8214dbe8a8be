/*
 * Adapts LiveViewerFragment.showPromotionWinnerDialog into a (CalreDexViewerAnimDialogData) ->
 * Unit callback, forwarding each dialog data unchanged.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import fenviria.viewer.CalreDexViewerAnimDialogData

internal class ShowPromotionWinnerDialogReference(private val receiver: LiveViewerFragment) : (CalreDexViewerAnimDialogData) -> Unit {
    override fun invoke(animDialogData: CalreDexViewerAnimDialogData) {
        receiver.showPromotionWinnerDialog(animDialogData)
    }
}
