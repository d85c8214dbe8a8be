/*
 * Holds the DRM settings and the record handed to a log listener.
 */
package com.naver.prismplayer

/** DRM settings of the installed player. */
class Drm {
    /**
     * Every field has a default, so Config() means no licence URL, no headers and a single
     * session.
     */
    data class Config @JvmOverloads constructor(
        val licenseUrl: String? = null,
        val headers: Map<String, String> = emptyMap(),
        val multiSession: Boolean = false
    )
}

/** One line of the player's log, handed to PlayerConfig.getLogListener. */
data class LogEntry(val level: Int, val tag: String, val message: String, val timeMs: Long = System.currentTimeMillis())
