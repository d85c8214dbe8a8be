/*
 * Describes an audio rendition as a Quality with language, channel count and sample rate, where -1
 * marks an unknown count or rate. Equality and hashing extend the base fields with these three,
 * while ordering uses bitrate alone. matchScore rates how closely another track resembles this
 * one. toBuilder copies every field and the extras into an AudioTrackBuilder, whose setters change
 * the audio fields and whose build makes a new track carrying the builder's extras.
 */
package com.naver.prismplayer.player.quality

class AudioTrack(
    id: String,
    bitrate: Int,
    val language: String? = null,
    displayName: String? = null,
    val channelCount: Int = -1,
    selectionFlag: Int = 0,
    adaptive: Boolean = false,
    mimeType: String? = null,
    codecs: String? = null,
    val sampleRate: Int = -1,
    containerMimeType: String? = null
) : Quality(id, bitrate, displayName ?: "", selectionFlag, adaptive, mimeType, codecs, containerMimeType),
    Comparable<AudioTrack> {

    /**
     * Two tracks are equal only when the base Quality fields and all three audio fields match, and
     * hashCode below mixes the same fields so equal tracks hash alike.
     */
    override fun equals(other: Any?) = if (other is AudioTrack) {
        super.equals(other) && language == other.language
                && channelCount == other.channelCount && sampleRate == other.sampleRate
    } else false

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + channelCount
        result = 31 * result + sampleRate
        return result
    }

    /**
     * Orders by bitrate alone, so two tracks that differ in language or channels compare as 0 even
     * though equals is false.
     */
    override fun compareTo(other: AudioTrack): Int {
        return bitrate.compareTo(other.bitrate)
    }

    /**
     * Both adaptive gives 100. Otherwise the same codecs add 16, and each of channel count, sample
     * rate and language adds 2, counted only when the other track's value is known: same codecs
     * and language but 2 against 6 channels gives 18.
     */
    fun matchScore(other: AudioTrack): Int {
        if (other.isAdaptive && this.isAdaptive) {
            return 100
        }
        var result = 0
        if (other.codecs != null && this.codecs == other.codecs) {
            result += 16
        }
        if (other.channelCount > 0 && this.channelCount == other.channelCount) {
            result += 2
        }
        if (other.sampleRate > 0 && this.sampleRate == other.sampleRate) {
            result += 2
        }
        if (other.language != null && this.language == other.language) {
            result += 2
        }

        return result.coerceAtMost(100)
    }

    override fun toBuilder() = AudioTrackBuilder(
        id, language, displayName, bitrate, channelCount, selectionFlag, isAdaptive,
        mimeType, codecs, sampleRate, containerMimeType, extras
    )

    override fun toString(): String = super.toString() +
            ", language=" + language + ", channelCount=" + channelCount +
            ", sampleRate=" + sampleRate

    class AudioTrackBuilder : QualityTrackBuilder {
        private var language: String? = null
        private var channelCount: Int = -1
        private var sampleRate: Int = -1

        constructor() {
            channelCount = -1
            sampleRate = -1
        }

        constructor(
            id: String,
            language: String?,
            displayName: String?,
            bitrate: Int,
            channelCount: Int,
            selectionFlag: Int,
            adaptive: Boolean,
            mimeType: String?,
            codecs: String?,
            sampleRate: Int,
            containerMimeType: String?,
            extras: Map<String, Any>
        ) : super(
            id, bitrate, displayName ?: "", selectionFlag,
            adaptive, mimeType, codecs, containerMimeType, extras
        ) {
            this.language = language
            this.channelCount = channelCount
            this.sampleRate = sampleRate
        }

        /**
         * Extras are not a constructor argument, so the new track's map is cleared and then filled
         * from the builder's map.
         */
        override fun build(): Quality = AudioTrack(
            id, bitrate, language, displayName, channelCount,
            selectionFlag, isAdaptive, mimeType, codecs, sampleRate, containerMimeType
        ).also {
            it.extras.apply {
                clear()
                putAll(extras)
            }
        }

        fun setLanguage(language: String?): AudioTrackBuilder {
            this.language = language
            return this
        }

        fun setChannelCount(channelCount: Int): AudioTrackBuilder {
            this.channelCount = channelCount
            return this
        }

        fun setSampleRate(sampleRate: Int): AudioTrackBuilder {
            this.sampleRate = sampleRate
            return this
        }
    }

    companion object
}
