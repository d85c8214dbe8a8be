package com.naver.prismplayer

import android.content.Context
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * The factories a [PlayerConfig] falls back on. The engine classes they would build are not in
 * the build yet, so they name that when asked; a config that supplies its own factories works.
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
        throw IllegalStateException("No playback engine is built; give PlayerConfig a player factory")
}
