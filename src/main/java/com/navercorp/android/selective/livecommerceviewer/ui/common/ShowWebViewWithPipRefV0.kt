/*
 * Holds one fragment and exposes its showWebViewWithPip as a callable value. invoke delegates
 * through invokeShowWebViewWithPip, so both paths end in the same call with the same request.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerWebViewRequestInfo

/**
 * `CalreDexViewerFragment.showWebViewWithPip`에 대한 함수 참조
 */
internal class ShowWebViewWithPipRefV0(
    private val receiver: CalreDexViewerFragment
) : (CalreDexViewerWebViewRequestInfo) -> Unit {
    fun invokeShowWebViewWithPip(p0: CalreDexViewerWebViewRequestInfo) = receiver.showWebViewWithPip(p0)

    override fun invoke(p0: CalreDexViewerWebViewRequestInfo) = invokeShowWebViewWithPip(p0)
}
