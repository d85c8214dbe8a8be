/*
 * Holds one ongoing stream and a list of upcoming streams; omitted fields take their defaults.
 */
package app.live

import kotlinx.serialization.Serializable

/**
 * A missing ongoing field decodes to a default stream, but an explicit null stays null.
 */
@Serializable
data class LiveShoppingUrls(
    val ongoing: LiveShoppingStream? = LiveShoppingStream(),
    val upcoming: List<LiveShoppingStream> = emptyList()
)
