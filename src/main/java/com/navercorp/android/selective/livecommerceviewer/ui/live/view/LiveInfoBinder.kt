/*
 * Fills and shows or hides the group-live section of the viewer layout from a shared view model.
 * The view model comes from the given ViewModelStoreOwner, so other code using the same owner
 * shares its state. When the binder is built, it subscribes to the group-live info and to a
 * visibility flag, both tied to the given lifecycle owner. Each new info value rewrites the title,
 * the counts and the click action.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.navercorp.android.selective.livecommerceviewer.data.live.model.AndCondition
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatWithCommas
import com.navercorp.android.selective.livecommerceviewer.tools.extension.observeLiveData
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerGroupLiveViewModel
import databinding.ViewerLayoutBinding

class LiveInfoBinder(
    private val binding: ViewerLayoutBinding,
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val viewLifecycleOwner: LifecycleOwner,
) {
    /**
     * Resolved when first used, which is in observeViewModel during init; it returns the existing
     * instance for this owner if there is one.
     */
    private val groupLiveViewModel: CalreDexViewerGroupLiveViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(CalreDexViewerGroupLiveViewModel::class.java)
    }
    private val layoutGroupLive by lazy { binding.groupLive.root }
    private val titleText by lazy { binding.groupLive.titleText }
    private val viewerCountText by lazy { binding.groupLive.viewerCountText }
    private val likeCountText by lazy { binding.groupLive.likeCountText }

    init {
        observeViewModel()
    }

    private fun observeViewModel() = groupLiveViewModel.run {
        observeLiveData(groupLive, viewLifecycleOwner, ::bindLiveInfo)
        observeLiveData(groupVisibleLiveData, viewLifecycleOwner, ::updateGroupVisibility)
    }

    private fun bindLiveInfo(liveInfo: AndCondition?) {
        // A null value leaves the texts and the click listener from the previous value in place.
        liveInfo ?: return
        titleText.text = liveInfo.title
        viewerCountText.text = liveInfo.viewerCount.formatWithCommas()
        likeCountText.text = liveInfo.likeCount.formatWithCommas()
        // The listener is replaced on each emission, so a click opens the url of the latest info.
        layoutGroupLive.setThrottledClickListener {
            groupLiveViewModel.openGroupChart(liveInfo.url)
        }
    }

    /**
     * This only toggles visibility and leaves the bound texts as they are.
     */
    private fun updateGroupVisibility(visible: Boolean) {
        layoutGroupLive.setVisible(visible)
    }
}
