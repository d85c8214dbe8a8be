/*
 * Stand-in for the live playlist tracker factory of the player maker's ExoPlayer fork (not served):
 * stock ExoPlayer 2.19's DefaultHlsPlaylistTracker with the given stuck-playlist coefficient, whose
 * refreshed primary media playlists are also handed to a listener.
 */
package com.google.android.exoplayer2.source.hls.playlist

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

/** Receives each media playlist the tracker loads for the primary variant, with its address. */
fun interface PlaylistUpdateListener {
    fun onPlaylistUpdated(uri: Uri, playlist: HlsPlaylist)
}

class ListeningHlsPlaylistTracker private constructor(
    private val tracker: HlsPlaylistTracker,
    private val listener: PlaylistUpdateListener
) : HlsPlaylistTracker by tracker {

    override fun start(
        initialPlaylistUri: Uri,
        eventDispatcher: MediaSourceEventListener.EventDispatcher,
        primaryPlaylistListener: HlsPlaylistTracker.PrimaryPlaylistListener
    ) {
        tracker.start(initialPlaylistUri, eventDispatcher) { playlist ->
            listener.onPlaylistUpdated(Uri.parse(playlist.baseUri), playlist)
            primaryPlaylistListener.onPrimaryPlaylistRefreshed(playlist)
        }
    }

    companion object {
        /** A factory of trackers that report a playlist stuck after [stuckCoefficient] target durations. */
        @JvmStatic
        fun factory(stuckCoefficient: Double, listener: PlaylistUpdateListener) =
            HlsPlaylistTracker.Factory { dataSourceFactory: HlsDataSourceFactory,
                                         policy: LoadErrorHandlingPolicy,
                                         parserFactory: HlsPlaylistParserFactory ->
                ListeningHlsPlaylistTracker(
                    DefaultHlsPlaylistTracker(dataSourceFactory, policy, parserFactory, stuckCoefficient),
                    listener
                )
            }
    }
}
