/*
 * Supplies the default factories: an engine factory that builds a fresh PrismPlayerImpl on every
 * call, whatever the context and data, and a player factory that builds a PrismExoPlayer on the
 * installed player's context.
 */
package com.naver.prismplayer

import android.content.Context
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.PrismExoPlayer
import com.naver.prismplayer.player.PrismPlayerImpl
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * The factories a [PlayerConfig] falls back on: the player is [PrismPlayerImpl], and the playback
 * engine under it the ExoPlayer one, on the installed player's context.
 */
class DefaultEngineFactory : PrismPlayerApi.Factory {
    override fun create(context: Context, data: Any?): PrismPlayerApi = PrismPlayerImpl()
}

class DefaultPlayerFactory : com.naver.prismplayer.player.PlayerFactory {
    /**
     * The stream source is ignored; every call builds a new player through create().
     */
    override fun create(streamSource: com.naver.prismplayer.player.MediaStreamSource?): PlayerControls = create()

    /**
     * This factory keeps no player of its own, so the answer is always null.
     */
    override fun getPlayer(): PlayerControls? = null

    override fun getFactory(): PlayerControls.PlayerFactory = this

    override fun create(): PlayerControls =
        PrismExoPlayer.PrismExoPlayerBuilder(PrismPlayerApi.player.context).create()
}
