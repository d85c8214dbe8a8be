package com.naver.prismplayer.player.quality

import com.naver.prismplayer.HdrType
import com.naver.prismplayer.utils.MimeTypes

/**
 * 비디오 트랙 정보
 */
open class VideoTrack internal constructor(
    id: String,
    trackId: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val frameRate: Float = 0f,
    override val bitrate: Int = minOf(width, height).takeIf { it > 0 }?.heightForProfile() ?: 0,
    selectionFlag: Int = 0,
    isAdaptive: Boolean = (bitrate == RESOLUTION_AUTO),
    displayName: String = if (bitrate == RESOLUTION_AUTO) "AUTO" else "${bitrate}p",
    mimeType: String? = null,
    codecs: String? = null,
    containerMimeType: String? = null,
    val hdrType: HdrType =
        if (mimeType == "video/dolby-vision" || MimeTypes.mimeTypeFromCodecs(codecs) == "video/dolby-vision")
            HdrType.DOLBY_VISION else HdrType.NONE
) : Quality(
    id = id,
    bitrate = bitrate,
    displayName = displayName,
    selectionFlag = selectionFlag,
    isAdaptive = isAdaptive,
    mimeType = mimeType,
    codecs = codecs,
    containerMimeType = containerMimeType,
    trackId = trackId
), Comparable<VideoTrack> {

    // RESOLUTION_AUTO is 0, so a track built with default bitrate and no width or height is
    // treated as adaptive and labelled "AUTO". RESOLUTION_MAX is (1 shl 30) - 1 = 1073741823,
    // which leaves headroom below Int.MAX_VALUE.
    companion object {

        /**
         * ABR에 사용되는 ID. MAIN, SUB 등 다른 구분을 갖는 ID 값이 있을 경우 해당 ID 값와 구분되어야 합니다.
         */
        const val ID_AUTO = "video_auto"

        /**
         * 알수 없거나 판별할 수 없는 ID. 해당 비디오 트랙이 팔요없을때 쓰일 수 있음
         */
        const val ID_EMPTY = "video_empty"

        /**
         * 알수 없거나 판별할 수 없는 비디오의 사이즈
         */
        const val RESOLUTION_EMPTY = Int.MIN_VALUE

        /**
         * 자동으로 결정된 사이즈.
         * 예) ABR.
         */
        const val RESOLUTION_AUTO = 0

        /**
         * 알수 없지만 정해져있는 최대사이즈.
         */
        const val RESOLUTION_MAX = (1 shl 30) - 1
    }

    // hdrType is not compared, so two tracks differing only in HDR type are equal; hashCode skips
    // it as well, keeping the two consistent.
    override fun equals(other: Any?): Boolean {
        if (other !is VideoTrack) return false
        return super.equals(other)
                && width == other.width
                && height == other.height
                && frameRate == other.frameRate
                && bitrate == other.bitrate
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + frameRate.hashCode()
        result = 31 * result + bitrate
        return result
    }

    /** The resolution (short side, in lines) that [bitrate] holds for a video track. */
    val resolution: Int get() = bitrate

    /** One of the angles of a multi-track media (marked by the player that loads it). */
    val isMultiTrack: Boolean get() = extras[MULTI_TRACK_KEY] == true

    /** Tracks with the same key are one quality to choose: an angle by its id, else its resolution and range. */
    val uniqueKey: String get() = if (isMultiTrack) id else "${resolution}p_$hdrType"

    // Ordering uses only trackId, so compareTo can return 0 for tracks that equals treats as
    // different; sorted sets will drop one of them.
    override fun compareTo(other: VideoTrack): Int = trackId.compareTo(other.trackId)

    override fun toString(): String =
        "${super.toString()}, width=$width, height=$height, frameRate=$frameRate"

    /**
     * @param other 비교할 비디오 트랙
     * @return 이 [VideoTrack] 이 [other] 와 얼마나 일치하는지 나타내는 score (최대 100)
     */
    fun matchScore(other: VideoTrack): Int {
        // Two adaptive tracks always match fully, whatever their other fields.
        if (other.isAdaptive && isAdaptive)
            return 100

        // Each criterion only counts when other has a usable value, so an unknown width, bitrate
        // or MIME type on other neither adds nor subtracts. The maximum reachable sum is
        // 12+10+4+4+2+1 = 33, well under the 100 cap.
        var score = 0
        // MIME 타입이 같음, highest 12
        if (!other.mimeType.isNullOrEmpty() && (mimeType == other.mimeType))
            score += 12
        // Codec 이 같음, high 10
        if ((other.codecs != null) && (codecs == other.codecs))
            score += 10
        // 해상도가 같음, middle 4
        if ((other.width > 0) && (other.height > 0) && (width == other.width) && (height == other.height))
            score += 4
        // 비트레이드가 같음, middle 4
        if ((other.bitrate > 0) && (bitrate == other.bitrate))
            score += 4
        // 코덱에서 얻은 MIME 타입이 같음, middle 2
        if ((other.mimeType != null && mimeType != null && MimeTypes.mimeTypeFromCodecs(other.codecs) == mimeType)
            || MimeTypes.mimeTypeFromCodecs(codecs) == other.mimeType)
            // Either direction of the codec-derived comparison is enough; for example codecs
            // mapping to other's mimeType adds 2 even when this track's own mimeType is null.
            score += 2
        // frame rate 는 정수형만 비교, high 1
        if ((other.frameRate > 0f) && (frameRate > 0f)
            && (Math.rint(frameRate.toDouble()).toFloat() == Math.rint(other.frameRate.toDouble()).toFloat()))
            // Rounding to the nearest integer makes 29.97 and 30.0 count as equal, while 0 or
            // negative frame rates mean unknown and are skipped.
            score += 1

        return score.coerceAtMost(100)
    }

    class Builder : QualityTrackBuilder {
        private var width: Int = 0
        private var height: Int = 0
        private var frameRate: Float = 0f
        private var hdrType: HdrType = HdrType.NONE

        constructor() : super()

        constructor(
            id: String,
            trackId: Int,
            width: Int,
            height: Int,
            frameRate: Float,
            bitrate: Int,
            hdrType: HdrType,
            selectionFlag: Int,
            isAdaptive: Boolean,
            displayName: String,
            mimeType: String?,
            codecs: String?,
            containerMimeType: String?,
            extras: Map<String, Any>
        ) : super(
            id,
            trackId,
            displayName,
            selectionFlag,
            isAdaptive,
            mimeType,
            codecs,
            containerMimeType,
            extras
        ) {
            this.trackId = trackId
            this.width = width
            this.height = height
            this.frameRate = frameRate
            this.bitrate = bitrate
            this.hdrType = hdrType
        }

        fun setFrameRate(frameRate: Float) = apply { this.frameRate = frameRate }
        fun setHeight(height: Int) = apply { this.height = height }
        fun setBitrate(bitrate: Int) = apply { this.bitrate = bitrate }
        fun setWidth(width: Int) = apply { this.width = width }
        fun setHdrType(hdrType: HdrType) = apply { this.hdrType = hdrType }

        override fun build(): Quality {
            return VideoTrack(
                id,
                trackId,
                width,
                height,
                frameRate,
                bitrate,
                selectionFlag,
                isAdaptive,
                displayName,
                mimeType,
                codecs,
                containerMimeType,
                hdrType
            ).also {
                // The track's extras are replaced rather than merged, so the built track holds
                // exactly the builder's extras.
                it.extras.clear()
                it.extras.putAll(extras)
            }
        }
    }

    override fun toBuilder(): Builder {
        return Builder(
            id,
            trackId,
            width,
            height,
            frameRate,
            bitrate,
            hdrType,
            selectionFlag,
            isAdaptive,
            displayName,
            mimeType,
            codecs,
            containerMimeType,
            extras
        )
    }

}

typealias VideoTrack2 = VideoTrack
