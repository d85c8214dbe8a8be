package com.naver.prismplayer.player

/** An error a remote (cast) player reports; [Kind.DISCONNECTED] hands playback back to the local player. */
class ErrorType @JvmOverloads constructor(val kind: Kind, message: String? = null) : Exception(message ?: kind.name) {
    enum class Kind { DISCONNECTED }
}
