package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import datastore.DataSource
import app.replay.view.ProductListView
import service.ShortClipService

internal abstract class ShortClipBaseViewModel : CalreDexBaseViewModel(), ProductListView,
    PollingListener {
    protected abstract val dataStore: DataSource

    /**
     * The service is created on first access to shortClipService, not when the view model is
     * built.
     */
    private val serviceLazy = lazy { ShortClipService() }
    protected val shortClipService
        get() = serviceLazy.value
}
