package com.naver.prismplayer

import android.content.Context
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.PrismExoPlayer
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * The factories a [PlayerConfig] falls back on. The playback engine is the ExoPlayer one, on the
 * installed player's context; the player that would wrap it is not in the build yet, so
 * [DefaultEngineFactory] names that when asked (a config that supplies its own factory works).
 */
class DefaultEngineFactory : PrismPlayerApi.Factory {
    override fun create(context: Context, data: Any?): PrismPlayerApi =
        throw IllegalStateException("No player engine is built; give PlayerConfig an engine factory")
}

class DefaultPlayerFactory : com.naver.prismplayer.player.PlayerFactory {
    override fun create(streamSource: com.naver.prismplayer.player.MediaStreamSource?): PlayerControls = create()

    override fun getPlayer(): PlayerControls? = null

    override fun getFactory(): PlayerControls.PlayerFactory = this

    override fun create(): PlayerControls =
        PrismExoPlayer.PrismExoPlayerBuilder(PrismPlayerApi.player.context).create()
}
