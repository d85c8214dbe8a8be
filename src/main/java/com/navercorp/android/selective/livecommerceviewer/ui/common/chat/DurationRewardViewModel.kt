/*
 * Derives a reward label from the broadcast state and an extra result. Both LiveData feed one
 * mediator, and a change in either reruns a single check. The names are published only when the
 * reward config is on, the user is logged in, the result exists and the broadcast is on air or
 * temporary. distinctUntilChanged hides repeated text, and clearRewardText pushes null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import shopping.live.result.CalreDexExtraResult

class DurationRewardViewModel(private val liveStatus: LiveData<BroadcastState>,
                              private val liveExtraResult: LiveData<CalreDexExtraResult>) {

    private val rewardTextMutable = MediatorLiveData<String>()
    val rewardText: LiveData<String> = rewardTextMutable.distinctUntilChanged()

    init {
        // Sources are observed only while rewardText has an active observer, so updates flow only
        // then.
        rewardTextMutable.addSource(liveExtraResult) { updateRewardText() }
        rewardTextMutable.addSource(liveStatus) { updateRewardText() }
    }

    /**
     * A failed check, null names or empty names leave the previous text in place. A broadcast that
     * stops airing therefore keeps its label; only clearRewardText removes it.
     */
    private fun updateRewardText() {
        if (isRewardAvailable()) {
            liveExtraResult.value?.getRewardNames()?.let {
                if (it.isEmpty()) return
                rewardTextMutable.value = it
            }
        }
    }

    private fun isRewardAvailable(): Boolean {
        val state = liveStatus.value
        return ShoppingLiveViewerSdkUiConfigsManager.isDurationRewardEnable()
                && ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()
                && liveExtraResult.value != null
                && (state?.isOnAir == true || state?.isTemporary == true)
    }

    fun clearRewardText() {
        rewardTextMutable.value = null
    }

}
