/*
 * Describes a subtitle or caption track as a Quality with a language. Its bitrate is fixed at -1,
 * it is never adaptive, and its mime type is also passed as the codecs. equals and hashCode add
 * the language to the base fields, and TextTrackBuilder carries a track through toBuilder and back
 * out of build.
 */
package com.naver.prismplayer.player.quality

class TextTrack(
    id: String,
    displayName: String?,
    val language: String?,
    selectionFlag: Int = -1,
    mimeType: String? = null
) : Quality(id, -1, displayName ?: "", selectionFlag, false,
    mimeType, mimeType) {

    /**
     * Equality adds language to the base comparison, and hashCode below folds in the same field.
     */
    override fun equals(other: Any?): Boolean = if (other is TextTrack) {
        super.equals(other) && language == other.language
    } else { false }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (language?.hashCode() ?: 0)
        return result
    }

    override fun toBuilder(): QualityTrackBuilder = TextTrackBuilder(
        id, language, displayName, bitrate, selectionFlag, isAdaptive, mimeType, codecs,
        containerMimeType, extras
    )

    override fun toString(): String = super.toString() + ", language=" + language

    class TextTrackBuilder : QualityTrackBuilder {
        private var language: String? = null

        constructor() {}

        constructor(
            id: String,
            language: String?,
            displayName: String?,
            bitrate: Int,
            selectionFlag: Int,
            adaptive: Boolean,
            mimeType: String?,
            codecs: String?,
            containerMimeType: String?,
            extras: Map<String, Any>
        ) : super(
            id,  bitrate, displayName ?: "", selectionFlag,
            adaptive, mimeType, codecs, containerMimeType, extras
        ) {
            this.language = language
        }

        /**
         * Only id, displayName, language, selectionFlag and mimeType reach the new track, since
         * the constructor fixes bitrate, adaptivity and codecs. The extras are then replaced by
         * the builder's.
         */
        override fun build(): Quality = TextTrack(id,  displayName, language, selectionFlag, mimeType).also {
            it.extras.apply {
                clear()
                putAll(extras)
            }
        }

        fun setLanguage(language: String?): TextTrackBuilder {
            this.language = language
            return this
        }
    }
}
