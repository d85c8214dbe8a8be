package com.naver.prismplayer.player

import com.naver.prismplayer.player.quality.VideoTrack2
import kotlin.math.abs

private const val PREFERRED_HEIGHT = 720

/**
 * <pre>
 *   Returns the index of a track that has either bitrate or height closest to the provided ones.
 *   Returns null when a collection is empty.
 * </pre>
 *
 * @param width the bitrate that you want to find
 * @param height the height that you want to find
 */
internal fun Collection<VideoTrack2>.findIndex(width: Int?, height: Int?): Int? {
    if (isEmpty()) {
        return null
    }

    // The returned function maps each track to (index, primary diff, tiebreak value), and the
    // index is carried along so it can be returned after sorting.
    val diff = DiffFunctionFactory(width, height)
    val comparator = Comparator<Triple<Int, Int, Int>> { o1, o2 -> compareValues(o1.second, o2.second) }
    val comparator1 = Comparator<Triple<Int, Int, Int>> { o1, o2 ->
        comparator.compare(o1, o2).let{ res ->
            if(res == 0) compareValues(o1.third, o2.third) else res
        }
    }

    // The first triple after sorting by diff, then by the third value, wins; for example, with
    // height 720 and tracks of height 480 and 960, both diff 240, the one with the smaller third
    // value is chosen.
    val min = asSequence().mapIndexed { index, track -> diff(index, track) }.sortedWith(comparator1).first()
    return min.first
}

/**
 * <pre>
 *   Returns the track that has either bitrate or height closest to the provided ones.
 *   Returns null when a collection is empty or provided with invalid width and height.
 * </pre>
 *
 * @param width the bitrate that you want to find
 * @param height the height that you want to find
 */
internal fun Collection<VideoTrack2>.findTrack(width: Int, height: Int = 0): VideoTrack2? {
    // Returns null when neither target is positive, because then every track would score
    // Int.MAX_VALUE on both keys.
    if (isEmpty() || (width <= 0 && height <= 0)) {
        return null
    }
    return asSequence()
        .map { quality ->
            val widthDiff: Int = if (width > 0 && quality.bitrate > 0) abs(width - quality.bitrate) else Int.MAX_VALUE
            val heightDiff: Int = if (height > 0 && quality.height > 0) abs(height - quality.height) else Int.MAX_VALUE
            Triple(quality, widthDiff, heightDiff)
        }.sortedWith(
            Comparator<Triple<VideoTrack2, Int, Int>> { o1, o2 ->
                compareValues(o1.second, o2.second)
            } then Comparator { o1, o2 ->
                compareValues(o1.third, o2.third)
            } then Comparator { o1, o2 ->
                compareValues(
                    if (o2.second != Int.MAX_VALUE) o2.first.bitrate else 0,
                    if (o1.second != Int.MAX_VALUE) o1.first.bitrate else 0
                )
            } then Comparator { o1, o2 ->
                compareValues(
                    if (o2.third != Int.MAX_VALUE) o2.first.height else 0,
                    if (o1.third != Int.MAX_VALUE) o1.first.height else 0
                )
            }
        ).firstOrNull { (_, widthDiff, heightDiff) -> widthDiff != Int.MAX_VALUE || heightDiff != Int.MAX_VALUE }
        ?.first
}

private object DiffFunctionFactory {
    operator fun invoke(width: Int?, height: Int?): (Int, VideoTrack2) -> Triple<Int, Int, Int> =
        when {
            width != null && height != null -> BothDiffFunction(width, height)::createDiff
            width != null -> WidthDiffFunction(width)::createWidthDiff
            else -> HeightDiffFunction(height!!)::createHeightDiff
        }
}

private class BothDiffFunction(
    private val width: Int,
    private val height: Int
) {
    fun createDiff(index: Int, track: VideoTrack2): Triple<Int, Int, Int> {
        return Triple(index, abs(track.bitrate - width), abs(track.height - height))
    }
}

private class WidthDiffFunction(private val width: Int) {
    fun createWidthDiff(index: Int, track: VideoTrack2) =
        Triple(index, abs(track.bitrate - width), track.height)
}

private class HeightDiffFunction(private val height: Int) {
    fun createHeightDiff(index: Int, track: VideoTrack2) =
        Triple(index, abs(track.height - height), track.bitrate)
}
