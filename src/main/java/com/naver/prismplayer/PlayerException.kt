package com.naver.prismplayer

/** The same error under the name the event classes use. */
typealias PlayerException = com.naver.prismplayer.player.PlayerError
