/*
 * Adapts the lounge view model's cancel-button handler into a no-argument callback; invoking it
 * forwards straight to onClickLoungeDialogCancelButton on the held receiver.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLoungeViewModel

internal class LoungeDialogCancelFunction(
    private val receiver: CalreDexViewerLoungeViewModel,
) : (() -> Unit) {

    override fun invoke() {
        return onClickLoungeDialogCancelButton2()
    }

    fun onClickLoungeDialogCancelButton2() {
        return receiver.onClickLoungeDialogCancelButton()
    }
}
