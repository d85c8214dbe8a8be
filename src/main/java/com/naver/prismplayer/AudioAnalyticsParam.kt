/*
 * Holds the two optional identifiers sent with audio play logs and turns them into the body map of
 * a log request.
 */
package com.naver.prismplayer

/**
 * Who plays an audio, for the audio platform's play logs: the player id ("pid") and the contents
 * provider code ("cpnc").
 */
class AudioAnalyticsParam(private val playerId: String?, private val contentsProviderCode: String?) {
    /**
     * Either value may be null; toMap then leaves its key out, so with both null it yields an
     * empty map.
     */
    fun playerId(): String? = playerId

    fun contentsProviderCode(): String? = contentsProviderCode

    /** The set values as the body of a log request. */
    fun toMap(): Map<String, String> =
        listOfNotNull(playerId?.let { "pid" to it }, contentsProviderCode?.let { "cpnc" to it }).toMap()

    override fun toString(): String = "AudioAnalyticsParam(pid=$playerId, cpnc=$contentsProviderCode)"
}
