package com.navercorp.android.selective.livecommerceviewer.ui.common.pager

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo

/** One page of the viewer's pager: the broadcast or clip [id], shown with its own player. */
data class CalreDexPagerPage(
    val id: Long,
    val pairedId: Long?,
    val playerId: Long,
    val requestInfo: CalreDexViewerRequestInfo,
)
