/*
 * A function-typed handle on one fragment. Calling it, directly or through
 * invokeShowWebViewWithPip, runs that fragment's showWebViewWithPip with the same request.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerWebViewRequestInfo

internal class ShowWebViewWithPipRefI2(
    private val receiver: CalreDexViewerFragment
) : (CalreDexViewerWebViewRequestInfo) -> Unit {
    fun invokeShowWebViewWithPip(p0: CalreDexViewerWebViewRequestInfo) = receiver.showWebViewWithPip(p0)

    override fun invoke(p0: CalreDexViewerWebViewRequestInfo) = invokeShowWebViewWithPip(p0)
}
