/*
 * Fixed thumbnail sizes. Each entry pairs the type text sent to the server with the pixel size to
 * decode, so the two must be changed together.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.glide

/**
 * Sizes asked of the thumbnail server: value is its type parameter (fit-width_height), width and
 * height the pixel size Glide decodes to.
 */
enum class ThumbnailType(val value: String, val width: Int, val height: Int) {
    THUMBNAIL("f360_640", 360, 640),
    SQUARE_SMALL("f100_100", 100, 100),
    SQUARE_MEDIUM("f180_180_q90", 180, 180),
    MEDIUM_4_3("f320_240", 320, 240),
    LIVE_NORMAL_2_3("f240_360", 240, 360),
}
