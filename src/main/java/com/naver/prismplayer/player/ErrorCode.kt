package com.naver.prismplayer.player

/** Error codes an engine reports, under the [PlayerError.Source.Type.DRM] range for DRM failures. */
object ErrorCode {
    object Drm {
        enum class SecureVod(val code: Int) {
            INVALID_KEY(4001), NO_KEY(4002), PLAYBACK_FAILED(4003);

            fun toPlayerException(message: String? = null, cause: Throwable? = null): PlayerError =
                PlayerError(code, message ?: "Secure VOD: $name", cause)
        }
    }
}
