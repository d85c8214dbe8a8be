/*
 * Once the AsyncLayout has inflated, binds its first child as the shopping live overlay. It then
 * creates a CalreDexOverlayController scoped to the fragment's ViewModel store and view lifecycle.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import com.naver.prismplayer.ui.component.viewgroup.AsyncLayout
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.overlay.CalreDexOverlayController
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import databinding.ShoppingLiveOverlayBinding

internal class PipOverlayBinder(
    private val layout: AsyncLayout,
    private val fragment: CalreDexViewerBaseFragment
) : () -> Unit {
    override fun invoke() {
        // An empty layout means no binding and no controller.
        val child = layout.getChildAt(0) ?: return

        val overlay = ShoppingLiveOverlayBinding.bind(child)
        // viewLifecycleOwner throws when the fragment has no view, so this must run while the view
        // exists.
        val livecastOwner = fragment.viewLifecycleOwner

        CalreDexOverlayController(
            binding = overlay,
            viewModelStoreOwner = fragment,
            viewLifecycleOwner = livecastOwner
        )
    }
}
