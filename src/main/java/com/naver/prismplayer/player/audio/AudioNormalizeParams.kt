package com.naver.prismplayer.player.audio

/**
 * AudioNormalization Option 설정 데이터 구조체
 */
data class AudioNormalizeParams @JvmOverloads constructor(
    /**
     * 노말라이즈 모드
     *
     * 기본값은 NONE 입니다.
     */
    var normalizeMode: NormalizeMode = NormalizeMode.NONE,
    /**
     * 목표 음량
     *
     * 기본값 [DEFAULT_TARGET_LOUDNESS]
     */
    var targetLoudness: Float = DEFAULT_TARGET_LOUDNESS,
    /**
     * Audio Normalizer 메타 데이터
     */
    var metadata: ByteArray? = null
) : AudioEffect {

    // metadata는 배열 내용으로 비교한다.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so subclasses are never equal to this type.
        if (javaClass != other?.javaClass) return false

        other as AudioNormalizeParams

        if (normalizeMode != other.normalizeMode) return false
        // Float comparison via equals: NaN equals NaN, but 0.0f and -0.0f differ.
        if (targetLoudness != other.targetLoudness) return false
        if (metadata != null) {
            if (other.metadata == null) return false
            // Two distinct arrays with equal bytes count as equal; both null also counts as equal.
            if (!metadata.contentEquals(other.metadata)) return false
        } else if (other.metadata != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = normalizeMode.hashCode()
        result = 31 * result + targetLoudness.hashCode()
        // Uses contentHashCode to stay consistent with the content-based equals; null metadata
        // contributes 0.
        result = 31 * result + (metadata?.contentHashCode() ?: 0)
        return result
    }

    /**
     * Audio Normalizer 모드
     */
    enum class NormalizeMode {
        DEFAULT,
        CLIENT,
        STRICT,
        QUALITY_SECURE,
        TRANSPARENT,
        NONE
    }

    companion object {
        /**
         * 목표 음량 기본값
         */
        const val DEFAULT_TARGET_LOUDNESS = -16.0f

        /**
         * DEBUG 옵션 Extra key
         */
        const val EXTRA_DEBUG = "AudioNormalizer.EXTRA_DEBUG"
    }
}
