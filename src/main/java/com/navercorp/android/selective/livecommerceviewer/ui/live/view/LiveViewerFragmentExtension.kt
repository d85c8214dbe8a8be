/*
 * Helpers for the live viewer's fragments: a login state picked by viewer type, a lifecycle-bound
 * repeating coroutine launcher, a `LiveData` observer for single events, and a retry/close alert
 * for failed API calls.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.tools.SingleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Whether the viewer's user is logged in: to the host service for external viewers, else to the portal. */
data class LoginState(val isLogin: Boolean)

/**
 * External viewers report the host's login and all others report Naver login; both are read from
 * the SDK config manager at call time, so each call reflects the current state.
 */
fun getLoginState(): LoginState = LoginState(
    if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
        ShoppingLiveViewerSdkConfigsManager.isExternalLoggedIn()
    } else {
        ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()
    }
)

/** Runs [block] each time the owner reaches STARTED, cancelling it when the owner stops. */
fun LifecycleOwner.repeatOnStarted(block: suspend CoroutineScope.() -> Unit) {
    // The outer launch lives in `lifecycleScope`, so the repetition stops for good when the owner
    // is destroyed. For example, the sequence STARTED, STOPPED, STARTED runs `block` twice, and
    // the first run is cancelled at the stop.
    lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED, block) }
}

/** Hands each event's content to [onEvent] once; an event seen before (after a re-observe) is skipped. */
fun <T> LiveData<SingleEvent<T>>.observeSingle(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    // `onEvent` runs only when `content()` returns a non-null value.
    observe(owner) { event -> event.content()?.let(onEvent) }
}

/**
 * Shows a failed API call's message with a retry and a close button; [onClick] gets true for
 * retry. Nothing is shown for an event already handled (null content).
 */
fun Fragment.showAPIAlertDialog(message: String?, onClick: (Boolean) -> Unit) {
    // A null message returns without building or showing a dialog.
    message ?: return
    // The dialog is not cancelable, so back presses and outside taps do not close it; it ends
    // through one of its buttons.
    AlertDialog.Builder(requireContext())
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("다시 시도") { _, _ -> onClick(true) }
        .setNegativeButton("닫기") { _, _ -> onClick(false) }
        .show()
}
