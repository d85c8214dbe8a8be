/*
 * setPlaying registers a receiver for the noisy-audio broadcast and setStopped unregisters it; the
 * registered flag makes repeated calls of either do nothing. The receiver pauses through a
 * MediaControllerCompat on the session token, so the session's own callback handles the pause like
 * any other transport command.
 */
package com.naver.prismplayer.service.mediasession

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

/**
 * Follows whether the session plays. While it plays and [pauseWhenNoisy] is set, audio becoming
 * noisy (headphones unplugged) pauses it through the session's transport controls.
 */
class PlaybackStateController(
    context: Context,
    sessionToken: MediaSessionCompat.Token,
    private val pauseWhenNoisy: Boolean
) {
    /**
     * The application context keeps the registration from holding on to the caller's context.
     */
    private val context = context.applicationContext
    private val controller = MediaControllerCompat(this.context, sessionToken)
    private var registered = false

    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                controller.transportControls.pause()
            }
        }
    }

    fun setPlaying() {
        // Without pauseWhenNoisy nothing is ever registered, so setStopped also returns at once.
        if (!pauseWhenNoisy || registered) return
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // From API 33, registerReceiver takes an explicit export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(noisyReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(noisyReceiver, filter)
        }
        registered = true
    }

    fun setStopped() {
        // Unregistering a receiver that is not registered throws, and this flag prevents that.
        if (!registered) return
        context.unregisterReceiver(noisyReceiver)
        registered = false
    }
}
