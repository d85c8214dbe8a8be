package com.naver.prismplayer.player

/** An error of a [PrismPlayerApi], with a numeric code and the failure it stands for. */
open class PlayerError @JvmOverloads constructor(
    val errorCode: Int = Source.Type.UNKNOWN.code,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message ?: cause?.message, cause) {

    constructor(cause: Throwable?) : this(Source.Type.UNKNOWN.code, null, cause)

    constructor(message: String?, cause: Throwable? = null) : this(Source.Type.UNKNOWN.code, message, cause)

    val code: Int get() = errorCode

    object Source {
        enum class Type(val code: Int) {
            UNKNOWN(-1), NETWORK(1000), SOURCE(2000), RENDERER(3000), DRM(4000)
        }
    }

    companion object {
        /** The error itself when it already is one, else a [PlayerError] that carries it. */
        @JvmStatic
        fun from(error: Throwable?): PlayerError = error as? PlayerError ?: PlayerError(error)

        /** The name of an error code's source type, for logs; the code itself when no type has it. */
        @JvmStatic
        fun nameOf(code: Int): String = Source.Type.values().firstOrNull { it.code == code }?.name ?: code.toString()
    }
}
