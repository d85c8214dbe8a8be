/*
 * Serializable holder whose live_shopping_urls field falls back to a default LiveShoppingUrls()
 * when the key is absent.
 */
package app.live

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.garnotra.ec.data.live.Data")
data class Data(
    @SerialName("live_shopping_urls") val liveShoppingUrls: LiveShoppingUrls = LiveShoppingUrls(),
)
