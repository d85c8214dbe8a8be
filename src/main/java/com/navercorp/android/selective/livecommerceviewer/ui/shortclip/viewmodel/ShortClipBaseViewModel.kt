/*
 * Base for short-clip view models. Subclasses supply the clip store, which also serves as the
 * page's shared viewer state. They share a short-clip service that is created on first use and
 * then reused.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import app.replay.view.ProductListView
import app.replay.view.ReplayProductViewModel
import service.ShortClipService

internal abstract class ShortClipBaseViewModel : CalreDexBaseViewModel(), ProductListView,
    PollingListener {
    protected abstract val dataSource: ReplayProductViewModel

    /** The page's shared state is the clip's store. */
    override val shoppingViewModel: BaseLiveViewerState get() = dataSource

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create one service.
     */
    private val serviceLazy = lazy { ShortClipService() }
    protected val shortClipService
        get() = serviceLazy.value
}
