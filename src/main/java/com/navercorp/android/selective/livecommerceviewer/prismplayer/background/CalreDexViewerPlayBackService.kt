/*
 * Forwards every system volume-change broadcast as a command to all playback sessions while the
 * service is alive, and builds its sessions through one factory shared in the companion object.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.naver.prismplayer.service.PlaybackService

class CalreDexViewerPlayBackService : PlaybackService() {

    override fun onCreate() {
        super.onCreate()
        // Registering here and unregistering in onDestroy keeps the pair balanced, since Android
        // throws when unregistering a receiver that was never registered.
        registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(volumeReceiver)
    }

    /**
     * A null from the factory becomes an IllegalStateException, so the service never holds a null
     * session.
     */
    override fun createSessionInternal(sessionId: Int, extra: Bundle?): PlaybackService.Session {
        return sessionFactory.create(this, sessionId, extra)
            ?: throw IllegalStateException("Unknown Session : $sessionId")
    }

    private val volumeReceiver = object: BroadcastReceiver() {
        // The intent's extras are not read, so each broadcast produces the same command.
        override fun onReceive(context: Context, intent: Intent) {

            // Every volume change is sent to the sessions as the command SESSION_ID.
            PlaybackService.sendCommandToAll(this@CalreDexViewerPlayBackService, SESSION_ID)

        }
    }

    companion object {
        const val SESSION_ID = 100

        /**
         * Returns the same instance that createSessionInternal uses.
         */
        fun getSessionFactory(): PlaybackService.Session.SessionFactory = sessionFactory

        private val sessionFactory: PlaybackService.Session.SessionFactory = CalreDexViewerSessionFactory()
    }
}
