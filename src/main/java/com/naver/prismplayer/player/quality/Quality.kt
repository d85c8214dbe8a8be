/*
 * Describes a media track (id, bitrate, codecs, MIME types, selection flag, adaptive state) plus a
 * free-form extras map. Value equality and hashing use the same fields, including extras but not
 * trackId. toBuilder copies the changeable fields into QualityTrackBuilder, whose with* setters
 * chain and whose build() makes a new base Quality. The extras are copied into the new instance's
 * own map.
 */
package com.naver.prismplayer.player.quality

import com.naver.prismplayer.utils.MimeTypes

open class Quality(
    open val id: String,
    open val bitrate: Int,
    open val displayName: String = "",
    open val selectionFlag: Int,
    open val isAdaptive: Boolean,
    open val mimeType: String? = null,
    open val codecs: String? = null,
    /**
     * 컨테이너로 쓰이는 MimeType이 따로 명시될 경우 지원
     */
    open val containerMimeType: String? = null,
    open val trackId: Int = 0
) {
    /**
     * The type and adaptive aliases are what equals, hashCode, toBuilder and toString read.
     */
    val type: Int get() = selectionFlag
    val adaptive: Boolean get() = isAdaptive
    /**
     * The track is default only when the TRACK_FLAG_DEFAULT bit is set in selectionFlag; other
     * bits are ignored.
     */
    val isDefault: Boolean get() = (selectionFlag and com.naver.prismplayer.player.PlayerControls.PlayerConstants.TRACK_FLAG_DEFAULT) != 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Quality) return false

        // Any Quality subclass compares by these base fields alone, and trackId is not compared.
        if (id != other.id) return false
        if (bitrate != other.bitrate) return false
        if (displayName != other.displayName) return false
        if (type != other.type) return false
        if (adaptive != other.adaptive) return false
        if (mimeType != other.mimeType) return false
        if (codecs != other.codecs) return false
        if (containerMimeType != other.containerMimeType) return false
        if (extras != other.extras) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal tracks always get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + bitrate
        result = 31 * result + displayName.hashCode()
        result = 31 * result + type
        result = 31 * result + adaptive.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (codecs?.hashCode() ?: 0)
        result = 31 * result + (containerMimeType?.hashCode() ?: 0)
        result = 31 * result + extras.hashCode()
        return result
    }

    /**
     * @return 재생 가능한 트랙 여부를 반환
     */
    fun isPlayable(): Boolean {
        // True only for a VideoTrack whose codecs string gives both a video and an audio media
        // MIME type; any other track type gives false.
        if (this is VideoTrack)
            if (MimeTypes.getVideoMediaMimeType(codecs) != null && MimeTypes.getAudioMediaMimeType(codecs) != null)
                return true
        return false
    }

    /**
     * Mutable and part of equals/hashCode, so changing it changes equality and the hash.
     */
    open val extras = mutableMapOf<String, Any>()

    /**
     * 변경할 수 있는 필드를 묶어서 리턴합니다
     */
    open fun toBuilder() = QualityTrackBuilder(
        id,
        bitrate,
        displayName,
        type,
        adaptive,
        mimeType,
        codecs,
        containerMimeType,
        extras
    )

    /**
     * Holds the changeable fields as protected vars; each with* method sets one field and returns
     * this for chaining.
     */
    open class QualityTrackBuilder(
        protected var id: String = "",
        protected var bitrate: Int = 0,
        protected var displayName: String = "",
        protected var selectionFlag: Int = 0,
        protected var isAdaptive: Boolean = false,
        protected var mimeType: String? = null,
        protected var codecs: String? = null,
        protected var containerMimeType: String? = null,
        protected var extras: Map<String, Any> = emptyMap()
    ) {
        protected var trackId: Int = 0

        // Always builds a base Quality, never a subclass; trackId is left at the constructor
        // default of 0.
        open fun build() = Quality(
            id, bitrate, displayName, selectionFlag, isAdaptive, mimeType, codecs, containerMimeType
        ).also {
            // Copies the builder's map entries into the new instance's own mutable map, so the two
            // maps stay separate.
            it.extras.clear()
            it.extras.putAll(extras)
        }

        fun withDisplayName(displayName: String) = this.apply {
            this.displayName = displayName
        }

        fun withExtras(extras: Map<String, Any>) = this.apply {
            this.extras = extras
        }

        fun withId(id: String) = this.apply {
            this.id = id
        }

        fun withBitrate(bitrate: Int) = this.apply {
            this.bitrate = bitrate
        }

        fun withCodecs(codecs: String?) = this.apply {
            this.codecs = codecs
        }

        fun withContainerMimeType(containerMimeType: String?) = this.apply {
            this.containerMimeType = containerMimeType
        }

        fun withAdaptive(adaptive: Boolean) = this.apply {
            this.isAdaptive = adaptive
        }

        fun withMimeType(mimeType: String?) = this.apply {
            this.mimeType = mimeType
        }

        // Sets selectionFlag, which the built track exposes as type.
        fun withType(type: Int) = this.apply {
            this.selectionFlag = type
        }
    }

    override fun toString(): String {
        // The prefix comes from toCheckboxText on the selection flag.
        return "${type.toCheckboxText()} isAdaptive=$adaptive, id=$id, bitrate=$bitrate, displayName=$displayName, codecs=$codecs, mimeType=$mimeType, containerMimeType=$containerMimeType"
    }

    companion object {
        /**
         * Key strings for entries in the extras map.
         */
        const val SEGMENT_TYPE_KEY = "Track.extra_key_segment_type"
        const val MULTI_TRACK_KEY = "Track.extra_key_multi_track"

        const val AUDIO_CHANNEL_PARAMS_KEY = "Track.extra_key_audio_channel_params"
    }
}

/**
 * Maps 2 to "[X]" and 1 to "[-]"; every other value, such as 0 or 3, gives "[ ]".
 */
private fun Int.toCheckboxText() = when (this) {
    2 -> "[X]"
    1 -> "[-]"
    else -> "[ ]"
}
