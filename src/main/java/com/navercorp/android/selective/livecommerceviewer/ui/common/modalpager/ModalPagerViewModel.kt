/*
 * A contract only: the view model behind a page implements these. The modal pager reads swiping
 * and availability as plain answers, and it observes the close event and live status as LiveData
 * for as long as it is shown.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalpager

import androidx.lifecycle.LiveData
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.tools.SingleEvent

/**
 * A page's products as the modal product pager reads them: whether it may open and swipe, the
 * broadcast's state, its close event and the cart.
 */
interface ModalPagerViewModel {
    fun isPagerSwipeable(): Boolean

    fun onModalPagerCloseRequested()

    fun getModalPagerCloseEvent(): LiveData<SingleEvent<Unit>>

    fun isModalPagerAvailable(): Boolean

    fun getLiveStatusLiveData(): LiveData<BroadcastState>

    fun onClickProductCart(cartUrl: String)
}
