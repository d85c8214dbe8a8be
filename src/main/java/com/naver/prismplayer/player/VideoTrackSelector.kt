package com.naver.prismplayer.player

import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.quality.VideoTrackGroup
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object VideoTrackSelector {
    fun findStream(medias: List<MediaStream>, resolution: Int, selectionPolicy: SelectionPolicy = SelectionPolicy.AUTO_HIGH, fallbackResolution: Int = 720): MediaStream {
        // An exact resolution match wins before the policy is considered.
        val perfect = medias.firstOrNull { (it.track as? VideoTrack2)?.resolution == resolution }
        if (perfect != null) {
            return perfect
        }

        // Only AUTO_HIGH prefers the auto stream, which has resolution 0, over the fallback
        // search.
        if (selectionPolicy == SelectionPolicy.AUTO_HIGH) {
            val auto = medias.firstOrNull { (it.track as? VideoTrack2)?.resolution == 0 }
            if (auto != null) {
                return auto
            }
        }

        // fallbackResolution: 보통 720p
        return findStreamForHeight(medias, fallbackResolution)
    }

    /**
     * findStream에서 기준 높이를 찾지 못한 경우
     * 1. 기준 높이와 같은것
     * 2. 기준 높이보다 같거나 작은것중 최대
     * 3. 기준 높이보다 큰것중 최소
     */
    private fun findStreamForHeight(medias: List<MediaStream>, resolution: Int): MediaStream {
        // 1. 기준 resolution과 같은 녀석을 고릅니다.
        medias.firstOrNull { it.videoTrack.resolution == resolution }?.let { return it }

        // 2. 동일 resolution이 없을 경우 기준보다 같거나 작은 녀석 중 가장 큰 녀석을 고릅니다.
        medias.filter { it.videoTrack.resolution <= resolution }.maxByOrNull { it.videoTrack.resolution }?.let { return it }

        // 3. 그것도 아니면... 기준보다 큰 녀석 중 가장 작은 녀석을 고릅니다.
        return medias.filter { it.videoTrack.resolution >= resolution }.minByOrNull { it.videoTrack.resolution }!!
    }

    /**
     * Throws when the list is empty, because of the final !!.
     */
    @JvmStatic
    @JvmOverloads
    @Deprecated("use findVideoTrack", ReplaceWith("findVideoTrack(videoTrack, resolution, fallbackResolution) ", "com.naver.prismplayer.player.quality.VideoQuality"))
    fun findVideoQuality(videoQualityList: List<LegacyVideoTrack>, resolution: Int, fallbackResolution: Int = 720): LegacyVideoTrack {
        // 1. 기준 resolution과 같은 녀석을 고릅니다.
        videoQualityList.firstOrNull { it.resolution == resolution }?.let { return it }

        // 2. Resolution을 정할 수 없는 경우 auto 모드로 처리합니다.
        videoQualityList.firstOrNull { it.resolution == 0 }?.let { return it }

        // fallbackResolution: 보통 720p
        // 3. fallbackResolution과 같은 녀석을 고릅니다.
        videoQualityList.firstOrNull { it.resolution == fallbackResolution }?.let { return it }

        // 4. 동일 resolution이 없을 경우 기준보다 같거나 작은 녀석 중 가장 큰 녀석을 고릅니다.
        videoQualityList.filter { it.resolution <= fallbackResolution }.maxByOrNull { it.resolution }?.let { return it }

        // 5. 그것도 아니면... 기준보다 큰 녀석 중 가장 작은 녀석을 고릅니다.
        return videoQualityList.filter { it.resolution >= fallbackResolution }.minByOrNull { it.resolution }!!
    }

    @JvmStatic
    @JvmOverloads
    fun findVideoTrackFromGroups(videoTrackGroups: List<VideoTrackGroup<VideoTrack2>>, resolution: Int, fallbackResolution: Int = 720): VideoTrack2? {
        // Groups are tried in list order, and the first group that has any track wins. An empty
        // group is skipped, and when no group has a track the result is null.
        videoTrackGroups.forEach { group ->
            (group.tracks.firstOrNull { it.resolution == resolution }
                    ?: group.tracks.minByOrNull { abs(it.resolution - fallbackResolution) })
                ?.let {
                    return it
                }
        }
        return null
    }

    @JvmStatic
    @JvmOverloads
    fun findVideoTrackWithName(videoTrackGroups: List<VideoTrackGroup<VideoTrack2>>, resolution: Int, fallbackResolution: Int = 720): Pair<VideoTrack2?, String?> {
        // Same search as findVideoTrackFromGroups, but it also returns the winning group's name,
        // or two nulls when nothing is found.
        videoTrackGroups.forEach { group ->
            // 1. 기준 resolution과 같은 녀석을 고릅니다.
            (group.tracks.firstOrNull { it.resolution == resolution }
                    // 2. 기준 resolution과 같은 녀석이 없으면 fallback과 가장 근접
                    ?: group.tracks.minByOrNull { abs(it.resolution - fallbackResolution) })
                ?.let {
                    return it to group.id
                }
        }
        return null to null
    }

    fun estimateBandwidth(videoQualities: List<LegacyVideoTrack>, resolution: Int): Int {
        // Zero and very large resolutions mean no limit, so the bandwidth is left unbounded.
        if (resolution == 0 || resolution >= 1073741823) {
            return Int.MAX_VALUE
        }

        // Only tracks at or above the requested resolution with a known bitrate count.
        val topQualities = videoQualities
            .filter { it.resolution >= resolution && it.bitrate > 0 }
            .sortedBy { it.resolution }
            .take(2)

        return when (topQualities.size) {
            // Averages the two smallest qualifying tracks. Bitrates are multiplied by 1000, so a
            // 1000 and a 2000 bitrate give (1000000 + 2000000) / 2 = 1500000.
            2 -> ((topQualities[0].bitrate * 1000).toInt() + (topQualities[1].bitrate * 1000).toInt()) / 2
            // With a single qualifying track, allows 1.5 times its bitrate, e.g. 1000 gives
            // 1500000.
            1 -> (topQualities[0].bitrate * 1000 * 1.5).toInt()
            else -> Int.MAX_VALUE
        }
    }

    fun estimateMaxBitrate(videoQualities: List<LegacyVideoTrack>, resolution: Int): Int {
        if (resolution == 0 || resolution >= 1073741823 || videoQualities.isEmpty()) {
            return Int.MAX_VALUE
        }
        val closest = videoQualities.minByOrNull { abs(it.resolution - resolution) }!!
        val max = max(closest.width, closest.height)
        val min = min(closest.width, closest.height)
        // A non-positive short side would divide by zero or give a meaningless ratio, so no limit
        // is applied.
        if (min <= 0) return Int.MAX_VALUE
        // Scales the requested short side by the closest track's aspect ratio to get its long
        // side, e.g. 720 with a 1280x720 track gives 720*1280/720 = 1280.
        val clamped = resolution * max / min
        // Rounds down to a multiple of 10 and adds 9, so 1280 becomes 1289 and 1283 also becomes
        // 1289.
        return (clamped - clamped % 10) + 9
    }

    /** A stream without a video track ranks as the empty track (the lowest resolution). */
    private val MediaStream.videoTrack: VideoTrack2
        get() = track as? VideoTrack2 ?: LegacyVideoTrack.empty

    enum class SelectionPolicy {
        AUTO_HIGH,
        DEFAULT_HIGH
    }
}
