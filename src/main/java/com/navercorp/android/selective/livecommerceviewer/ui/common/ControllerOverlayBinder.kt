/*
 * Runs once the AsyncLayout has inflated its content. It binds the first child as the player
 * overlay and builds a CalreDexPlayerOverlayController tied to the fragment's ViewModel store and
 * view lifecycle.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import com.naver.prismplayer.ui.component.viewgroup.AsyncLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.overlay.CalreDexPlayerOverlayController
import databinding.ShoppingLivePlayerOverlayBinding

internal class ControllerOverlayBinder(
    private val layout: AsyncLayout,
    private val fragment: CalreDexViewerFragment
) : () -> Unit {
    override fun invoke() {
        // If the layout has no child yet, nothing is bound.
        val child = layout.getChildAt(0) ?: return

        val overlay = ShoppingLivePlayerOverlayBinding.bind(child)
        val watcher = fragment.viewLifecycleOwner

        // The new controller is not stored by this class.
        CalreDexPlayerOverlayController(
            binding = overlay,
            viewModelStoreOwner = fragment,
            viewLifecycleOwner = watcher
        )
    }
}
