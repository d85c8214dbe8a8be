/*
 * Runs after the AsyncLayout inflates. It binds the first child as the replay overlay and hands
 * the fragment a ReplayPlayerOverlay built with the fragment's view lifecycle and player manager.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import com.naver.prismplayer.ui.component.viewgroup.AsyncLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.overlay.ReplayPlayerOverlay
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import y5.ReplayOverlayBinding

internal class OverlayBindingInitializer(
    private val layout: AsyncLayout,
    private val fragment: CalreDexViewerBaseFragment
) : () -> Unit {
    override fun invoke() {
        // Without an inflated child, nothing happens.
        val child = layout.getChildAt(0) ?: return

        val overlay = ReplayOverlayBinding.bind(child)
        val livecastOwner = fragment.viewLifecycleOwner
        // A missing player manager also ends the call, after the binding was made but before any
        // overlay is set.
        val livecast = fragment.getPrismPlayerManager() ?: return

        fragment.setReplayPlayerOverlay(
            ReplayPlayerOverlay(
                binding = overlay,
                viewModelStoreOwner = fragment,
                viewLifecycleOwner = livecastOwner,
                playerManager = livecast
            )
        )
    }
}
