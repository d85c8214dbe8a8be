/*
 * While the player is in an active state, registers a MultiViewListener that turns frame metadata
 * into delayed observer calls on the main thread. Each track id passes through a
 * FrameMetadataCache, so only a change of track schedules a message. Leaving the active states
 * detaches the listener, clears the cache and drops pending messages. The player is held weakly,
 * so calls are skipped once it is gone.
 */
package com.naver.prismplayer.multiview

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.player.PlayerListener as PlayerEventListener
import java.lang.ref.WeakReference

internal class MultiViewPlayerListener(
    player: Player,
    private val observer: (data: String) -> Unit = {}
) : PlayerEventListener {
    companion object {
        private const val MSG_FRAME_METADATA = 12111

        private val ACTIVE_STATES = setOf(
            Player.PlayerState.INITIAL_BUFFERING,
            Player.PlayerState.PAUSED,
            Player.PlayerState.PLAYING,
            Player.PlayerState.BUFFERING
        )
    }

    private val playerRef = WeakReference(player)
    private val player get() = playerRef.get()
    // Makes start and stop idempotent, so moving between PLAYING and PAUSED does not re-register.
    private var running = false
    private val frameCache = FrameMetadataCache()

    private val frameListener = object : MultiViewListener {
        override fun onFrameMetadata(timeUs: Long, trackId: String) {
            if (frameCache.addEntry(trackId, timeUs)) {
                // timeUs minus System.nanoTime(), divided by 1_000_000; a result of zero or less
                // sends no message.
                val delayMs = (timeUs - System.nanoTime()) / 1_000_000L
                if (delayMs > 0L) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_FRAME_METADATA, trackId), delayMs)
                }
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what == MSG_FRAME_METADATA)
            (msg.obj as? String)?.also { notifyObserver(it) }
        false
    })

    private fun notifyObserver(data: String) {
        observer(data)
    }

    private fun startMonitoring() {
        if (running) {
            return
        }

        running = true

        player?.setMultiViewFrameMetadataListener(frameListener)
    }

    private fun stopMonitoring() {
        if (!running) {
            return
        }

        running = false
        frameCache.clear()

        player?.setMultiViewFrameMetadataListener(null)

        handler.removeMessages(MSG_FRAME_METADATA)
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStateChanged(state: Player.PlayerState) {
        if (state in ACTIVE_STATES) {
            startMonitoring()
        } else {
            stopMonitoring()
        }
    }
}
