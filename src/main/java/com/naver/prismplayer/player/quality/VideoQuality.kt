package com.naver.prismplayer.player.quality

import com.naver.prismplayer.utils.toDoubleValue
import kotlin.math.abs

/**
 * Returns the receiver unchanged if it is already a LegacyVideoTrack; otherwise builds one from
 * its fields, with the track id as a Double.
 */
fun VideoTrack.asVideoQuality() = this as? LegacyVideoTrack ?: LegacyVideoTrack(id, bitrate, displayName, trackId.toDoubleValue(), width, height, frameRate)

private val bitrateHeightTable = listOf(
    4192_000L to 1080,
    2692_000L to 720,
    1628_000L to 480,
    496_000L to 360,
    164_000L to 144
)

/**
 * Picks the table row whose height is nearest. Example: 600 is 120 from 720 and 120 from 480, and
 * minBy keeps the first of the tied rows, giving 2692000.
 */
fun bitrateForHeight(height: Int): Long {
    return bitrateHeightTable.minBy {
        abs(it.second - height)
    }!!.first
}

/**
 * Uses the shorter side when both sides are positive. Otherwise it estimates from bitrate, and
 * returns -1 only when bitrate is also -1.
 */
fun resolveHeight(width: Int, height: Int, bitrate: Int): Int {
    val minSize = minOf(width, height)
    return if (minSize > 0) {
        standardHeight(minSize)
    } else if (bitrate != -1) {
        heightForBitrate(bitrate.toLong())
    } else -1
}

fun heightForBitrate(bitrate: Long): Int = bitrateHeightTable.minBy { abs(it.first - bitrate) }!!.second

/**
 * Snaps by hundreds. Example: 1088 / 100 is 10, giving 1080. Buckets not listed, such as 600
 * through 699, come back unchanged.
 */
fun standardHeight(height: Int): Int = when (height / 100) {
    2 -> 270
    3 -> 360
    4 -> 480
    5 -> 576
    7 -> 720
    10 -> 1080
    14 -> 1440
    21 -> 2160
    31 -> 3240
    43 -> 4320
    1 -> 144
    else -> height
}

fun standardHeightOrNull(width: Int, height: Int): Int? {
    return if (width > 0 && height > 0) standardHeight(minOf(width, height)) else null
}

/** The bitrate in kbps of a bandwidth in bits per second. */
fun bandwidthToBitrate(bandwidth: Long): Long = bandwidth / 1000L
