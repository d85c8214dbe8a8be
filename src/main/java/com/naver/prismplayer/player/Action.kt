/*
 * Describes a player action as a string name with an optional payload and a flag, and collects
 * string constants available for that name. As a data class, its equality and hashCode cover all
 * three constructor fields.
 */
package com.naver.prismplayer.player

data class Action @JvmOverloads constructor(
        val name: String,
        val userData: Any? = null,
        val needSynchronized: Boolean = false
) {

    /**
     * Each constant's value is the same text as its identifier, and being const it is inlined
     * wherever it is referenced.
     */
    companion object {
        const val TYPE_STREAM_AD_CONTAINER_CHANGED = "STREAM_AD_CONTAINER_CHANGED"
        const val AD_CONTAINER_CHANGED = "AD_CONTAINER_CHANGED"
        const val AD_RENDER_SETTING_CHANGED = "AD_RENDER_SETTING_CHANGED"

        const val SUSPENDED = "SUSPENDED"
        const val RESTORED = "RESTORED"
        const val LIFECYCLE_RESUMED = "LIFECYCLE_RESUMED"
        const val LIFECYCLE_PAUSED = "LIFECYCLE_PAUSED"
        const val MULTIVIEW_FRAME_METADATA = "MULTIVIEW_FRAME_METADATA"
        const val PLAYER_PRIORITY = "PLAYER_PRIORITY"
        const val ASSERT_PLAYLIST_STUCK = "ASSERT_PLAYLIST_STUCK"
        const val RELEASE_AUDIO_FOCUS = "RELEASE_AUDIO_FOCUS"
        const val PLAYER_FACTORY = "PLAYER_FACTORY"
        const val PLAYBACK_PARAMS = "PLAYBACK_PARAMS"
        const val DEEP_PAUSE = "DEEP_PAUSE"
        const val LIVE_EDGE = "LIVE_EDGE"
        const val VIDEO_DISABLED = "VIDEO_DISABLED"
        const val SOURCE_RESTART = "SOURCE_RESTART"
        const val DIMENSION_REQUIRE = "DIMENSION_REQUIRE"
        const val VIEWPORT_SIZE_CHANGED = "VIEWPORT_SIZE_CHANGED"
        const val LIVE_LATENCY_CHANGED = "LIVE_LATENCY_CHANGED"
        const val SEND_AD_EVENT = "SEND_AD_EVENT"
        const val INVALIDATE_SURFACE = "INVALIDATE_SURFACE"
    }
}
