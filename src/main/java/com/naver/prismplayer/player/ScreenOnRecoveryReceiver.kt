/*
 * Re-sets a paused player's shared surface after the screen turns on, watching both screen-on
 * broadcasts and app lifecycle changes. Construction registers the receiver and subscribes to
 * lifecycle changes right away, so dispose must be called to undo both. A screen-on while in the
 * background reattaches at once. In the foreground it only bumps a counter, which the lifecycle
 * handler checks when the app next moves to the background.
 */
package com.naver.prismplayer.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.naver.prismplayer.LifecycleObserver
import com.naver.prismplayer.ui.SharedSurface
import io.reactivex.disposables.Disposable

class ScreenOnRecoveryReceiver(val context: Context, val player: Player) :
    BroadcastReceiver(), Disposable {
    private val subscription: Disposable
    private var disposed = false
    private var receiveCount = 0L
    /**
     * Holds the value of receiveCount at the last move to the foreground; it is a count, not a
     * time.
     */
    private var lastScreenOnTime = 0L

    init {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_SCREEN_ON))
        subscription = LifecycleObserver.lifecycleChanges()
            .subscribe { state ->
                if (state.isForeground()) {
                    lastScreenOnTime = receiveCount
                } else {
                    // Unequal means a screen-on arrived while in the foreground (e.g. 3 recorded,
                    // now 4), so the reattach skipped then is done now.
                    if (lastScreenOnTime != receiveCount) {
                        reattachSurface()
                    }
                }
            }
    }

    override fun isDisposed(): Boolean {
        return disposed
    }

    override fun dispose() {
        // Guard keeps dispose idempotent, so the receiver is unregistered at most once.
        if (!disposed) {
            disposed = true
            subscription.dispose()
            try {
                context.unregisterReceiver(this)
            } catch (e: Exception) {
                // ignore.
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Counted even in the foreground so the lifecycle handler can spot screen-ons skipped
        // here.
        receiveCount++
        if (LifecycleObserver.currentLifecycle().isForeground()) {
            return
        }
        reattachSurface()
    }

    private fun reattachSurface() {
        val surface = player.surface
        if (surface is SharedSurface) {
            // Only a paused player is reset; other states are left alone.
            if (player.state == PrismPlayerApi.PlayerState.PAUSED) {
                val sharedSurface = player.surface
                // Assigning null and then the same surface gives the player two changes, a detach
                // and an attach, rather than an unchanged value.
                player.surface = null
                player.surface = sharedSurface
            }
        }
    }
}
