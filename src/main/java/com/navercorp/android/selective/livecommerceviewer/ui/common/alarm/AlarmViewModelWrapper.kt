/*
 * Wraps an AlarmState and derives two LiveData values from its sources: a refresh signal and a
 * promotion-saving eligibility flag. Changes to statusLive or productLive recompute saving
 * availability and set refreshTrigger to Unit or null. refreshTrigger is in turn one of the
 * sources of savingEligibility, which needs a non-null refresh value together with several other
 * flags. After dismiss, the wrapper stays dismissed, so later recomputations yield null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.distinctUntilChanged

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addSourceIfNotNull
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse

class AlarmViewModelWrapper(
    private val delegate: AlarmState,
) : AlarmState by delegate {
    /**
     * Holds Unit when saving is available and null otherwise; distinctUntilChanged keeps
     * refreshSignal from re-emitting an unchanged value.
     */
    private val refreshTrigger = MediatorLiveData<Unit?>()
    val refreshSignal: LiveData<Unit?> = refreshTrigger.distinctUntilChanged()
    private val savingEligibility = MediatorLiveData<Boolean>()
    val savingEligibilityLive: LiveData<Boolean> = savingEligibility

    /**
     * Set only by dismiss and never cleared; from then on computeSavingAvailable returns false.
     */
    private var dismissed = false

    init {
        observeSources()
        observeEligibility()
    }

    private fun observeSources() {
        // statusLive and productLive are nullable, hence addSourceIfNotNull; both recompute the
        // same way.
        refreshTrigger.addSourceIfNotNull(statusLive) {
            postRefresh(Unit.takeIf { computeSavingAvailable() })
        }
        refreshTrigger.addSourceIfNotNull(productLive) {
            postRefresh(Unit.takeIf { computeSavingAvailable() })
        }
    }

    private fun computeSavingAvailable(): Boolean {
        if (dismissed) {
            return false
        }

        val loggedIn = ShoppingLiveViewerSdkConfigsManager.hasNaverLoginCookies()
        // Either source reporting a subscription is enough; null values count as false through
        // orFalse.
        val subscribed = (statusLive?.value?.isLiveSubscribeActive()).orFalse() ||
            (productLive?.value?.isLiveSubscribed).orFalse()
        // With owner.not() below, the result requires that finishedLive's value does not pass
        // isFalse.
        val owner = finishedLive.value.isFalse()

        return ShoppingLiveViewerSdkUiConfigsManager.isPromotionSavingEnable() &&
            loggedIn &&
            subscribed &&
            owner.not()
    }

    private fun updateSavingEligibility() {
        // Every condition must hold. A null refresh value, an inactive alarm, or any listed
        // LiveData value that fails isTrue makes the result false.
        val enabled =
            ShoppingLiveViewerSdkUiConfigsManager.isPromotionSavingEnable() &&
                refreshTrigger.value != null &&
                isAlarmActive() &&
                (readyLive.value).isTrue() &&
                (mutedLive?.value).isTrue() &&
                (errorLive?.value).isTrue() &&
                (hiddenLive.value).isTrue() &&
                (loadingLive.value).isTrue() &&
                (enabledLive?.value).isTrue()
        savingEligibility.value = enabled
    }

    private fun observeEligibility() {
        // Each source reruns the full computation, so the result does not depend on which source
        // fired.
        savingEligibility.addSource(alarmInfoLive) { updateSavingEligibility() }
        savingEligibility.addSource(readyLive) { updateSavingEligibility() }
        savingEligibility.addSource(loadingLive) { updateSavingEligibility() }
        savingEligibility.addSourceIfNotNull(errorLive) { updateSavingEligibility() }
        savingEligibility.addSource(refreshTrigger) { updateSavingEligibility() }
        savingEligibility.addSourceIfNotNull(mutedLive) { updateSavingEligibility() }
        savingEligibility.addSourceIfNotNull(enabledLive) { updateSavingEligibility() }
        savingEligibility.addSource(hiddenLive) { updateSavingEligibility() }
    }

    private fun postRefresh(value: Unit?) {
        refreshTrigger.value = value
    }

    /**
     * Hiding dismisses for good; becoming visible again does not undo it.
     */
    fun onVisibilityChanged(visible: Boolean) {
        if (visible.not()) {
            dismiss()
        }
    }

    fun dismiss() {
        // Clearing the refresh value first makes refreshSignal emit null, and savingEligibility
        // becomes false on its next recompute.
        postRefresh(null)
        dismissed = true
    }
}
