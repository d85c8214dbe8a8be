package model

/** The playback model's loudness params that an ad carries to the player. */
class PlaybackModel {
    /** An ad's loudness normalisation: its mode (gaudio, transparent), metadata and the metadata's encoding, and target loudness. */
    data class LoudnessParams(
        val mode: String? = null,
        val metadata: String? = null,
        val encoding: String? = null,
        val target: Float? = null
    )
}
