/*
 * Zero-argument callback that sends the duration-time request again through the given view model.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

internal class DurationTimeRetryAction(
    private val viewModel: CalreDexViewerShortClipViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.requestDurationTime()
    }
}
