/*
 * PlaybackService asks this factory for a session by id. Only CalreDexViewerPlayBackService's
 * SESSION_ID gets a ViewerSession; any other id gets null. That session is a BackgroundSession
 * with the focus priority of the SELECTIVE group. It rebuilds its notification from the player's
 * state each time notificationInfo is read, offering one pause or play action. The action's type
 * comes back through onActionReceived, which pauses or plays the same player.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.background

import android.os.Bundle
import com.naver.prismplayer.player.PlayerHandle
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.service.PlaybackService
import com.naver.prismplayer.service.session.BackgroundSession
import com.navercorp.android.selective.livecommerceviewer.R

/**
 * Builds the viewer's playback session for CalreDexViewerPlayBackService: while the viewer's
 * player (focus group "SELECTIVE") is handed to the service, it plays on in the foreground with a
 * media notification whose button pauses or resumes it.
 */
class CalreDexViewerSessionFactory : PlaybackService.Session.SessionFactory {

    override fun create(service: PlaybackService, sessionId: Int, extra: Bundle?): PlaybackService.Session? =
        if (sessionId == CalreDexViewerPlayBackService.SESSION_ID) ViewerSession(service, sessionId) else null

    private class ViewerSession(service: PlaybackService, sessionId: Int) :
        BackgroundSession(service, sessionId, PlayerHandle.FOCUS_MANAGER.findPriority(FOCUS_GROUP)) {

        /**
         * Only PLAYING counts, so while buffering or paused the notification offers play.
         */
        private val isPlaying get() = player?.state == PrismPlayerApi.PlayerState.PLAYING

        override val notificationInfo: NotificationInfo
            get() {
                val action = if (isPlaying) {
                    PlaybackService.Session.Action(ACTION_PAUSE, "pause", R.drawable.ic_pip_pause, isShowInCompactView = true)
                } else {
                    PlaybackService.Session.Action(ACTION_PLAY, "play", R.drawable.ic_pip_play, isShowInCompactView = true)
                }
                val actions = listOf(action)
                // The channel id is also passed as the channel name, and the notification's small
                // icon is the play icon whatever the state.
                return NotificationInfo(
                    NOTIFICATION_ID,
                    createDefaultNotification(CHANNEL_ID, CHANNEL_ID, R.drawable.ic_pip_play, actions),
                    actions,
                )
            }

        override fun onActionReceived(actionType: Int) {
            // Unknown action types are ignored, and nothing happens when the session has no
            // player.
            when (actionType) {
                ACTION_PLAY -> player?.play()
                ACTION_PAUSE -> player?.pause()
            }
        }
    }

    companion object {
        private const val FOCUS_GROUP = "SELECTIVE"
        private const val CHANNEL_ID = "calredex_viewer_playback"
        private const val NOTIFICATION_ID = 2100
        /**
         * The engine's two generic action slots stand for play and pause here.
         */
        private const val ACTION_PLAY = PlaybackService.Session.Action.ACTION_TYPE_1
        private const val ACTION_PAUSE = PlaybackService.Session.Action.ACTION_TYPE_2
    }
}
