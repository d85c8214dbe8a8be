/*
 * Plain value types describe what a media carries beside its main stream: side-loaded subtitles,
 * multi-view tracks with the frames they fill in a composed picture, and the caption track set. As
 * data classes they compare, hash and copy by all their fields. A subtitle's id defaults to its
 * uri string, so two subtitles with the same uri and no id get the same id.
 */
package com.naver.prismplayer

import android.net.Uri

/** A side-loaded subtitle of a [Media]. */
data class MediaText @JvmOverloads constructor(
    val uri: Uri,
    val language: String? = null,
    val label: String? = null,
    val id: String = uri.toString(),
    val type: String? = null,
    val text: String? = null,
    val fanName: String? = null,
    val mimeType: String? = null,
    val selectionFlags: Int = 0,
    val country: String? = null,
    val locale: String? = null,
    /** A second line for the label (the language's country). */
    val subLabel: String? = null
) {
    /**
     * True only when both sources are missing: the uri is Uri.EMPTY and there is no inline text,
     * so a subtitle given only as text is not empty.
     */
    val isEmpty: Boolean get() = uri == Uri.EMPTY && text.isNullOrEmpty()
}

/** A multi-track (multi-view) entry and the set of them a [Media] carries. */
data class MultiTrack @JvmOverloads constructor(
    val id: String,
    val trackId: String? = null,
    val isDefault: Boolean = false,
    /** Where the track's frames sit in the composed multi-view picture. */
    val frame: MultiViewLayout? = null
)

/** A frame of a multi-view picture: the part ([x], [y], [width], [height]) that shows [trackId]. */
data class TrackFrame @JvmOverloads constructor(val trackId: String? = null, val x: Int = 0, val y: Int = 0, val width: Int, val height: Int)

/** A multi-view picture: its [canvas] and the frames it is composed of. */
data class MultiViewLayout(val canvas: TrackFrame, val composingFrameInfo: List<TrackFrame>)

/**
 * enabled defaults to whether tracks is non-empty at construction, so CaptionInfo() is disabled
 * and passing one track enables it unless enabled is given.
 */
data class CaptionInfo @JvmOverloads constructor(
    val defaultId: String? = null,
    val tracks: List<MultiTrack> = emptyList(),
    val enabled: Boolean = tracks.isNotEmpty()
)
