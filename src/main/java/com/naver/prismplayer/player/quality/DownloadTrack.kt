/*
 * Holds a downloadable video rendition as a data-class Quality whose defaults derive from one
 * another in parameter order: resolution from the smaller of width and height, then displayName
 * and isAdaptive from resolution. VideoTrackBuilder takes every field from toBuilder, and build
 * passes them all back explicitly, so those defaults are not derived again.
 */
package com.naver.prismplayer.player.quality

import kotlin.math.min

data class DownloadTrack(
    override val id: String,
    override val bitrate: Int,
    val width: Int = 0,
    val height: Int = 0,
    val frameRate: Float = 0F,
    val resolution: Int = if (height > 0 && width > 0) resolutionOf(min(height, width)) else 0,
    val md5: String? = null,
    override val displayName: String = if (resolution == 0) "AUTO" else "${resolution}p",
    override val selectionFlag: Int = 0,
    override val isAdaptive: Boolean = (resolution == 0),
    override val mimeType: String? = null,
    override val codecs: String? = null,
    override val containerMimeType: String? = null,
    override val extras: MutableMap<String, Any> = mutableMapOf()
) : Quality(id, bitrate, displayName, selectionFlag,
    isAdaptive, mimeType, codecs, containerMimeType) {

    override fun toBuilder(): VideoTrackBuilder = VideoTrackBuilder(
        id, bitrate, width, height, frameRate, resolution, md5,
        displayName, selectionFlag, isAdaptive, mimeType, codecs, containerMimeType, extras
    )

    class VideoTrackBuilder(
        id: String,
        bitrate: Int,
        width: Int,
        height: Int,
        frameRate: Float,
        resolution: Int,
        md5: String?,
        displayName: String,
        selectionFlag: Int,
        adaptive: Boolean,
        mimeType: String?,
        codecs: String?,
        containerMimeType: String?,
        extras: Map<String, Any>
    ) : QualityTrackBuilder(id, bitrate, displayName, selectionFlag,
        adaptive, mimeType, codecs, containerMimeType, extras
    ) {
        private var width: Int = width
        private var height: Int = height
        private var frameRate: Float = frameRate
        private var resolution: Int = resolution
        private var md5: String? = md5

        // Changing width or height through a setter leaves resolution and displayName as they
        // were. Extras are copied into a new map, so the built track does not share the builder's
        // map.
        override fun build(): DownloadTrack =
            DownloadTrack(
                id, bitrate, width, height, frameRate, resolution, md5,
                displayName, selectionFlag, isAdaptive, mimeType, codecs, containerMimeType, extras.toMutableMap()
            )

        fun setWidth(width: Int): VideoTrackBuilder {
            this.width = width
            return this
        }
        fun setHeight(height: Int): VideoTrackBuilder {
            this.height = height
            return this
        }

        fun setFrameRate(frameRate: Float): VideoTrackBuilder {
            this.frameRate = frameRate
            return this
        }

        fun setResolution(resolution: Int): VideoTrackBuilder {
            this.resolution = resolution
            return this
        }

        fun setMd5(md5: String?): VideoTrackBuilder {
            this.md5 = md5
            return this
        }
    }
}
