package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.naver.prismplayer.utils.MimeTypes
import kotlin.math.absoluteValue

/**
 * 코덱 그룹 별로 VARIANT 를 1개씩 골라 각 그룹의 맨 앞으로 옮기는 함수.
 * 선택 기준은 해상도 정보가 있는 variant 중 [targetHeight] 에 가장 가까운 세로해상도의 variant 를 우선 선택하며
 * 없을 경우 [targetBitrate] 에 가장 가까운 variant 를 선택한다.
 * 첫 variant 의 codec 이 있고 video 가 아니면 원본을 그대로 돌려준다.
 * @param targetHeight 타겟 해상도 세로 기준
 * @param targetBitrate 타겟 비트레이트 기준, 해상도로 선택하지 못한 경우에만 의미가 있다
 */
class HlsVariantSelector @JvmOverloads constructor(
    private val targetHeight: Int = -1,
    private val targetBitrate: Long = 0) : (HlsMultivariantPlaylist) -> HlsMultivariantPlaylist {

    /**
     * 전달받은 list 중 1개를 선택해 맨 앞으로 옮긴다
     * 1. [height] > 0 이면 해상도 정보가 있는 variant 중 [height] 에 가장 가까운 variant 선택
     * 2. 1. 에서 선택하지 못했고 [bitrate] >= 0 이면 [bitrate] 에 가장 가까운 variant 선택
     */
        private fun List<HlsMultivariantPlaylist.Variant>.selectVariants(
            height: Int,
            bitrate: Long,
        ): List<HlsMultivariantPlaylist.Variant> {
            // Lists of zero or one variant are returned as they are, because there is nothing to
            // reorder.
            if (isEmpty() || size == 1) return this

            val filteredVariants = mutableListOf<HlsMultivariantPlaylist.Variant>().apply {
                addAll(this@selectVariants)
            }

            // 1.
            val preferWithHeight = if (height > 0) {
                // Variants lacking either width or height are ignored, so a partly known
                // resolution never wins.
                asSequence().filterNot { it.format.width <= 0 || it.format.height <= 0 }
                    .minByOrNull { (heightOf(it.format) - height).absoluteValue }
            } else {
                null
            }

            // 2.
            val preferWithBitrate = if (preferWithHeight == null && bitrate >= 0) {
                // With the default bitrate 0 this picks the lowest-bitrate variant, e.g. 800k over
                // 1200k.
                this.minByOrNull { (it.format.bitrate - bitrate).absoluteValue }
            } else {
                null
            }

            if (preferWithHeight != null || preferWithBitrate != null) {
                // The chosen variant is removed and put back at index 0, so the other variants
                // keep their relative order.
                filteredVariants.remove(preferWithHeight ?: preferWithBitrate!!)
                filteredVariants.add(0, preferWithHeight ?: preferWithBitrate!!)
            }
            return filteredVariants
        }

    override fun invoke(orig: HlsMultivariantPlaylist): HlsMultivariantPlaylist {
        val samples = orig.variants
        // If the first variant has codecs that are not video, the whole playlist is returned
        // unchanged; no codecs means grouping goes ahead.
        val sameExtensionGroup = samples.firstOrNull()?.format?.codecs?.let { codec ->
            val targetType = MimeTypes.getTrackTypeOfCodec(codec)
            targetType != C.TRACK_TYPE_VIDEO
        } == true

        return if (sameExtensionGroup) orig else {
            // Variants are grouped by the media mime type of their codecs, and each group gets its
            // own choice.
            val filteredVariants = samples.groupBy {
                MimeTypes.getMediaMimeType(it.format.codecs)
            }.map { (_, variants) ->
                // 각 그룹에서 선택된 variant 를 맨 앞으로 옮긴다
                variants.selectVariants(targetHeight, targetBitrate)
            }.flatten()

            orig.copy(variants = filteredVariants)
        }
    }
}
