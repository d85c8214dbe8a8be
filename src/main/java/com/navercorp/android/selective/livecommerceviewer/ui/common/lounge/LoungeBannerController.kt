/*
 * Drives a lounge banner view from a LoungeObserver within the fragment's view lifecycle.
 * refreshingLive toggles the banner's visibility, and loungeInfoLive fills in its title and click
 * action. A click sends the shown token back through setToken. With a null observer nothing is
 * observed and the stub is never inflated.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge

import android.view.ViewStub
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexViewerBaseFragment
import databinding.LoungeBannerViewBinding

internal class LoungeBannerController(
    fragment: CalreDexViewerBaseFragment,
    loungeBannerViewStub: ViewStub,
    private val observer: LoungeObserver?,
) {
    private val viewLifecycleOwner = fragment.viewLifecycleOwner
    /**
     * Lazy, so the ViewStub is inflated once, on the first emission that touches the banner, and
     * later calls reuse the same binding.
     */
    private val binding by lazy {
        LoungeBannerViewBinding.bind(loungeBannerViewStub.inflate())
    }

    init {
        observe()
    }

    private fun observe() {
        val loungeObserver = observer ?: return
        with(loungeObserver) {
            observeLiveData(
                refreshingLive,
                viewLifecycleOwner,
                ::setLoungeBannerVisibility
            )
            observeLiveData(
                loungeInfoLive,
                viewLifecycleOwner,
                ::setLoungeBanner
            )
        }
    }

    private fun setLoungeBanner(lounge: Lounge) {
        // A lounge without a token leaves the current title and click action unchanged.
        val title = lounge.token ?: return

        with(binding) {
            this.title.text = title
            // The listener is replaced on every new lounge, so a click always sends the latest
            // token.
            root.setThrottledClickListener {
                observer?.setToken(title)
            }
        }
    }

    private fun setLoungeBannerVisibility(isVisible: Boolean) {
        binding.root.setVisible(isVisible)
    }
}
