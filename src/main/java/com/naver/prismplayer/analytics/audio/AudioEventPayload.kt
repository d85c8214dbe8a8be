package com.naver.prismplayer.analytics.audio

/**
 * One audio play event for the audio platform's play log, sent as JSON: its name, when it came
 * (milliseconds), the play position (milliseconds) and any further values.
 */
data class AudioEventPayload(
    val event: String,
    val time: Long,
    val position: Long,
    val extras: Map<String, String> = emptyMap()
)
