/*
 * Holds what a written master playlist needs. HlsStream takes its defaults from an ExoPlayer
 * Format: an unset bitrate, which Format holds as a negative value, is floored at 0. The
 * resolution needs both sides positive, so 1280 by 720 gives "1280x720" and an unset side gives
 * null. OptionChangeListeners carries the group values a variant line borrows, and HlsTagBuilder
 * appends one tag line.
 */
package com.naver.prismplayer.manifest.hls

import com.google.android.exoplayer2.Format

/** The kinds of rendition a master playlist lists. */
enum class TrackType {
    VIDEO, AUDIO, SUBTITLE, VIDEO_IFRAME_ONLY
}

/** One rendition or variant to write into a master playlist. */
data class HlsStream @JvmOverloads constructor(
    val type: TrackType,
    val uri: String,
    val format: Format = Format.Builder().build(),
    val groupId: String? = null,
    val name: String? = null,
    val language: String? = null,
    val codecs: String? = format.codecs,
    val bandwidth: Long = maxOf(format.peakBitrate, 0).toLong(),
    val averageBandwidth: Long = maxOf(format.averageBitrate, 0).toLong(),
    val resolution: String? = if (format.width > 0 && format.height > 0) "${format.width}x${format.height}" else null,
    val frameRate: Float? = format.frameRate.takeIf { it > 0f },
    val videoRange: String? = null,
    val channelCount: Int = format.channelCount,
    val jocChannelCount: Int = format.channelCount
)

/**
 * What one variant line takes from its media groups: the audio and subtitle group ids, their
 * codecs and the audio group's peak and average bandwidth.
 */
data class OptionChangeListeners @JvmOverloads constructor(
    val codecs: Set<String>? = null,
    val subtitleCodecs: Set<String>? = null,
    val audioGroupId: String? = null,
    val subtitleGroupId: String? = null,
    val bandwidth: Long = 0,
    val averageBandwidth: Long = 0
)

/** Writes one tag line: the name, then the attributes after ':' separated by ','. */
class HlsTagBuilder(tag: String, private val sb: StringBuilder) {
    // Counts the attributes written so far; only the first is preceded by ':'.
    private var attributes = 0

    init {
        // The tag is written when the builder is made, and no newline is added before or after it.
        sb.append(tag)
    }

    fun addAttribute(attribute: String) = apply {
        // The post-increment makes the first call write ':' and later calls write ','; after
        // "#TAG", addAttribute("A=1") then addAttribute("B=2") yields "#TAG:A=1,B=2".
        sb.append(if (attributes++ == 0) ':' else ',').append(attribute)
    }
}
