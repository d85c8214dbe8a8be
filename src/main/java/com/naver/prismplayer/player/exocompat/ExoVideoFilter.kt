/*
 * The engine and the renderer reach this filter state from different threads, so the fields are
 * volatile to make each write visible to both.
 */
package com.naver.prismplayer.player.exocompat

import com.naver.prismplayer.video.VideoProcessor

/**
 * A video filter the ExoPlayer engine's video renderer applies; [switchable] ones may be turned
 * off while playing ([enabled]).
 */
class ExoVideoFilter(override val name: String, val switchable: Boolean) : VideoProcessor.Filter {
    @Volatile
    var enabled: Boolean = true
        set(value) {
            // A non-switchable filter can be set back on, but never off.
            if (switchable || value) field = value
        }
}

/** The filter of the current playback, shared by the engine and its video renderer. */
class VideoFilterHolder {
    @Volatile
    var filter: ExoVideoFilter? = null
}
