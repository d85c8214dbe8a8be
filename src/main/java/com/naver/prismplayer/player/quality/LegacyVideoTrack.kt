package com.naver.prismplayer.player.quality

import com.naver.prismplayer.utils.toDoubleValue
import com.naver.prismplayer.utils.toIntValue

/**
 * 이 클래스는 Deprecated 입니다.
 *
 * [VideoTrack] 클래스를 사용하세요.
 */
@Deprecated("use VideoTrack")
class LegacyVideoTrack @JvmOverloads constructor(
    id: String,
    bitrate: Int,
    displayName: String = if (bitrate == 0) "AUTO" else "${bitrate}p",
    trackId: Double = 0.0,
    width: Int = 0,
    height: Int = 0,
    frameRate: Float = 0f,
) : VideoTrack(
    id = id,
    width = width,
    height = height,
    frameRate = frameRate,
    bitrate = bitrate,
    selectionFlag = 0,
    isAdaptive = bitrate == VideoTrack.RESOLUTION_AUTO,
    displayName = displayName,
    mimeType = null,
    codecs = null,
    containerMimeType = null,
    trackId = trackId.toIntValue()
) {

    /**
     * The legacy aliases below only re-export the VideoTrack constants, so changing a value in
     * VideoTrack changes these too; empty uses bitrate RESOLUTION_EMPTY, so it is never adaptive
     * and its displayName is "-2147483648p".
     */
    companion object {
        /**
         * bitrate 값을 [Int.MIN_VALUE]로 설정한 빈 트랙입니다.
         *
         * @see VideoTrack.bitrate
         */
        @JvmStatic
        val empty = LegacyVideoTrack("video_empty", VideoTrack.RESOLUTION_EMPTY)

        /**
         * 이 상수는 Deprecated 되었습니다.
         *
         * 이 이름은 항상 'video_empty' 입니다.
         *
         * @see VideoTrack.ID_EMPTY
         */
        @Deprecated("use VideoTrack.ID_EMPTY")
        const val ID_EMPTY2 = ID_EMPTY

        /**
         * 이 상수는 Deprecated 되었습니다.
         *
         * 이 이름은 항상 'video_auto' 입니다.
         *
         * @see VideoTrack.ID_AUTO
         */
        @Deprecated("use VideoTrack.ID_AUTO")
        const val ID_AUTO2 = ID_AUTO

        /**
         * 이 상수는 Deprecated 되었습니다.
         *
         * 이 값은 항상 [Int.MIN_VALUE] 입니다.
         *
         * @see RESOLUTION_EMPTY
         */
        @Deprecated("use VideoTrack.RESOLUTION_EMPTY")
        @JvmField
        val RESOLUTION_EMPTY2 = RESOLUTION_EMPTY

        /**
         * 이 상수는 Deprecated 되었습니다.
         *
         * 이 값은 항상 [0] 입니다.
         * ```
         * @see RESOLUTION_AUTO
         * ```
         */
        @Deprecated("use VideoTrack.RESOLUTION_AUTO")
        const val RESOLUTION_AUTO2 = RESOLUTION_AUTO

        /**
         * 이 상수는 Deprecated 되었습니다.
         *
         * 이 값은 항상 [1073741823] 입니다.
         * ```
         * @see RESOLUTION_MAX
         * ```
         */
        @Deprecated("use VideoTrack.RESOLUTION_MAX")
        const val RESOLUTION_MAX2 = RESOLUTION_MAX

    }

    /**
     * DEPRECATED
     *
     * 이 값은 [isAdaptive] 값과 같습니다.
     */
    val isAuto: Boolean
        get() = isAdaptive

    /**
     * trackId is stored as Int and converted back to Double here, so a fractional trackId passed
     * to the constructor does not survive a copy. Omitting displayName keeps the old label even
     * when bitrate changes, because the default here is this.displayName, not the constructor's
     * "AUTO"/"${bitrate}p" rule.
     */
    fun copy(
        id: String = this.id,
        bitrate: Int = this.bitrate,
        displayName: String = this.displayName,
        trackId: Double = this.trackId.toDoubleValue(),
        width: Int = this.width,
        height: Int = this.height,
        frameRate: Float = this.frameRate,
    ) = LegacyVideoTrack(id, bitrate, displayName, trackId, width, height, frameRate)
}
