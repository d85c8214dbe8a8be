/*
 * Derives a nudge dismiss signal from an outside visibility stream and a toggle. Dismiss becomes
 * true on the first visible event and false when the toggle turns true. Repeated values are
 * dropped, and reset only relays requests.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged

internal class NudgeViewModel(private val nudgeVisibility: LiveData<Int>) {

    /**
     * Stays true from the first visible event until resetNudgeShown, so later VISIBLE values emit
     * nothing.
     */
    private var nudgeShown = false

    private val toggleSource = MutableLiveData<Boolean>()
    val toggle: LiveData<Boolean> = toggleSource.distinctUntilChanged()

    private val dismissState = MediatorLiveData<Boolean>()
    val dismiss: LiveData<Boolean> = dismissState.distinctUntilChanged()

    private val resetSource = MutableLiveData<Unit>()
    val reset: LiveData<Unit> = resetSource

    init {
        observeNudge()
    }

    private fun observeNudge() {
        dismissState.addSource(nudgeVisibility, ::onNudgeVisibilityChanged)
        // The mediator only forwards source changes while dismiss itself has active observers.
        dismissState.addSource(toggle, ::onToggleChanged)
    }

    // 넛지가 보이게 되면 리셋 전까지 한 번만 상태를 true로 설정
    private fun onNudgeVisibilityChanged(value: Int?) {
        if (nudgeVisibility.value == View.VISIBLE && !nudgeShown) {
            nudgeShown = true
            setDismissState(true)
        }
    }

    private fun onToggleChanged(isRear: Boolean) {
        // A false toggle is ignored, so dismiss goes back to true only on a new visible event
        // after a reset.
        if (isRear) {
            setDismissState(false)
        }
    }

    private fun setToggleSource(value: Boolean) {
        toggleSource.value = value
    }

    private fun setDismissState(value: Boolean) {
        dismissState.value = value
    }

    fun setToggle(value: Boolean) = setToggleSource(value)
    fun resetNudgeShown() {
        nudgeShown = false
    }
    fun requestReset() {
        resetSource.value = Unit
    }
}
