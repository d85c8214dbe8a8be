package com.naver.prismplayer.api.audioplatform

/** Where an audio's play is kept in the user's play history: the audio [contentsId] in the history [playHistoryId]. */
class AudioPlayHistoryParams @JvmOverloads constructor(val contentsId: String, val playHistoryId: String? = null) {
    /** The body of a play-history record request. */
    fun toRecordBodyMap(): Map<String, String> =
        listOfNotNull("contentsId" to contentsId, playHistoryId?.takeIf { it.isNotEmpty() }?.let { "playHistoryId" to it }).toMap()
}
