/*
 * Wraps a fragment as a plain (CalreDexViewerWebViewRequestInfo) -> Unit. Both invoke and
 * invokeShowWebViewWithPip pass the request unchanged to showWebViewWithPip.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerWebViewRequestInfo

internal class ShowWebViewWithPipRefE2(
    private val receiver: CalreDexViewerFragment
) : (CalreDexViewerWebViewRequestInfo) -> Unit {
    fun invokeShowWebViewWithPip(p0: CalreDexViewerWebViewRequestInfo) = receiver.showWebViewWithPip(p0)

    override fun invoke(p0: CalreDexViewerWebViewRequestInfo) = invokeShowWebViewWithPip(p0)
}
