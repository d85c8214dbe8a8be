/*
 * Top-level helpers for track lists: classifying a track by subtype, logging lists, converting
 * text tracks to MediaText, making AUTO placeholder tracks and rounding bitrates. Track names come
 * from TrackNameResolver, and language names from LanguageInfo.
 */
package com.naver.prismplayer.player.quality

import android.net.Uri
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.trackselection.TrackNameResolver
import com.naver.prismplayer.utils.LanguageInfo
import com.naver.prismplayer.utils.StreamUtils

/**
 * Used by roundBitrate, which rounds only above this value plus 50.
 */
private const val ROUNDING_THRESHOLD = 100

/**
 * 비디오 0, 오디오 1, 텍스트 2, 그 외 -1을 반환합니다.
 */
fun Quality.trackType(): Int {
    return when (this) {
        is VideoTrack -> 0
        is AudioTrack -> 1
        is TextTrack -> 2
        else -> -1
    }
}

fun logTracks(
    tracks: List<Quality>?,
    logTag: String,
    indent: String = " ",
    key: String = ""
) {
    // A null or empty list logs one "[]" line. Otherwise there is an opening line, one line per
    // track, and a closing line.
    if (tracks.isNullOrEmpty()) {
        Logger.e(logTag, "$key $indent[]")
        return
    }
    Logger.e(logTag, "$key [")
    tracks.forEach { Logger.e(logTag, "$indent$it") }
    Logger.e(logTag, "]")
}

/**
 * Always holds keys 0 to 3; arguments that are left out are stored as null values.
 */
fun toIndexedMap(one: String?, two: String?, three: String? = null, four: String? = null) =
    mutableMapOf<Int, String?>().apply {
        put(0, one)
        put(1, two)
        put(2, three)
        put(3, four)
    }


fun TextTrack.toMediaText(): MediaText {
    // Falls back to the raw id when the parsed name is null.
    val displayName = (TrackNameResolver.parse(id).name() ?: id)
    // Null when the track has no language or LanguageInfo does not know the code.
    val languageName = this.language?.let { LanguageInfo.forLanguage(it)?.displayName }
    // The track's displayName goes into label, and the name resolved from the language code
    // goes into language.
    val language = this.displayName
    val mimeType = this.mimeType

    // TODO Add Role
    return MediaText(
        id = displayName,
        uri = Uri.EMPTY,
        language = languageName,
        label = language,
        mimeType = mimeType
    )
}

/**
 * 이름 정보의 타입 값이 -2인 자막 트랙만 [MediaText]로 변환합니다.
 */
fun List<TextTrack>.toMediaTexts(): List<MediaText> =
    asSequence()
        .filter { textTrack -> TrackNameResolver.parse(textTrack.id).type() == -2 }
        .map { textTrack -> textTrack.toMediaText() }
        .toList()

/**
 * Both AUTO tracks have bitrate 0 and adaptive set to true; index only feeds the StreamUtils id
 * helpers.
 */
fun createAutoTrack(index: Int, isAudio: Boolean = false): Quality {
    return if (isAudio)
        AudioTrack(
            id = StreamUtils.autoAudioTrackId(index, isAudio),
            bitrate = 0,
            displayName = "AUTO",
            adaptive = true
        )
    else VideoTrack(
        StreamUtils.autoVideoTrackId(index),
        0,
        0,
        0,
        0f,
        0,
        0,
        true,
        "AUTO"
    )
}

fun Int.roundBitrate(): Int {
    // Values above 150 drop their last digit, so 1234 becomes 1230 and 151 becomes 150; 150 and
    // below, including negatives, are returned unchanged.
    return if (this > (ROUNDING_THRESHOLD + 50)) {
        this - (this % 10)
    } else this
}
