package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager

import androidx.lifecycle.LiveData
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.tools.SingleEvent
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState

/**
 * A page's product view model as the product modal pager reads it: the broadcast's products and
 * state, the cart, and the modal's back press.
 */
interface ModalPagerViewModel {
    /** Fires when the modal's product list has nothing left to show (or an item opened a page). */
    val loadingState: LiveData<SingleEvent<Unit>>

    fun hasMultipleProducts(): Boolean

    fun onClickProductCart(cartUrl: String)

    val shoppingViewModel: BaseLiveViewerState

    fun onBackPressed()

    fun isLiveOnAir(): Boolean

    fun getLiveStatus(): LiveData<BroadcastState>
}
