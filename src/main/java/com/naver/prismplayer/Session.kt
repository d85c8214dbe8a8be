/*
 * Declares the callbacks a player makes to the owner of one playback and the factory that builds
 * one per MediaSource; every method defaults to doing nothing, so NoopSession is a complete
 * implementation.
 */
package com.naver.prismplayer

import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * What a player tells the owner of one playback, and where it gets the loader for its source.
 * Every callback has an empty default.
 */
interface Session {
    /**
     * A fun interface, so a lambda can serve as the factory; it may return null for a source.
     */
    fun interface Factory {
        fun create(source: MediaSource): Session?
    }

    /**
     * The default returns null, so no session-supplied loader is given.
     */
    fun onLoad(player: PrismPlayerApi, source: MediaSource): MediaLoader? = null
    fun onLoadPlayerState(player: PrismPlayerApi, media: Media) {}
    fun onStart(player: PrismPlayerApi, media: Media) {}
    fun onStop(player: PrismPlayerApi) {}
    fun onLoadError(player: PrismPlayerApi, error: PlayerError) {}
    fun onSavePlayerState(player: PrismPlayerApi, media: Media) {}
    fun onError(player: PrismPlayerApi, error: PlayerError) {}
    fun onPlayerFocusChanged(player: PrismPlayerApi, state: Int, focus: Int) {}
}

class NoopSession : Session
